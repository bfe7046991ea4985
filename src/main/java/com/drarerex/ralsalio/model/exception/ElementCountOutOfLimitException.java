package com.drarerex.ralsalio.model.exception;

/**
 * 元素数量超出阈值Exception
 */
public class ElementCountOutOfLimitException extends RuntimeException{

}
