package com.brivanex.update;

import androidx.core.content.FileProvider;

/**
 * Provider of update package
 */
public class UpdateFileProvider extends FileProvider {
    /* Do Nothing */
}
