/*
 * Maps the numeric codes of request errors to named constants and back again. Each constant stores
 * its number in value. valueOf(int) finds the constant through an explicit switch and falls back
 * to UNKNOWN, and parseErrorCode adds a text front end that also falls back to UNKNOWN. toString
 * prints the number rather than the name, so a constant turned into text and passed to
 * parseErrorCode comes back unchanged. Positive codes are server results; negative ones mirror
 * ConvertFileThrowable's codes plus socket, parse and HTTP failures.
 */
package com.drarerex.ralsalio.network.exception;

/**
 * 接口请求错误码
 */
public enum ErrorCode {
    /**
     * Zero means success, not an error, and valueOf(0) returns this constant.
     */
    NONE(0), // 成功
    UNKNOWN(101), // 未知错误
    ARGUMENT_INVALID(102), // 参数非法
    OPERATION_INVALID(103), // 操作非法
    INTERNET_ACCESS_DENIED(104), // 互联网访问受限
    ACCESS_TOKEN_TIMEOUT(105), // AccessToken 超时
    ACCESS_TOKEN_INVALID(106), // AccessToken 无效
    METHOD_NOT_FOUND(107), // 服务不存在
    SERVER_INTERNAL_ERROR(108), // 服务器内部错误
    MISSING_PARAMETERS(109), // 缺少必要参数
    CACHE_SERVER_CONNECT_FAILED(110), // 缓存服务器连接失败，暂不可用
    CLIENT_VERSION_TOO_LOW(111), // 当前客户端版本过低，无法登陆系统
    PERMISSION_CHECK_ERROR(131),//权限校验错误
    /**
     * 1001~1010 登录错误
     */
    UID_PWD_ERROR(1001), // 用户名或密码错误
    UNKNOWN_DEVICE(1002), // 未知设备
    ACCOUNT_HAS_LOGGED_IN(1003), // 用户已在其他设备上登录
    ACCOUNT_UNACTIVATED(1004), // 账号未激活
    DEVICE_NOT_BIND(1005), // 设备未绑定用户
    /**
     * 1011~1020 会议相关错误
     */
    MEETING_NOT_EXIST(1012), // 该会议不存在或者尚未开始
    NOT_MEETING_MEMBER(1013), // 本人不是会议成员
    AlREADY_AT_MEETING(1017), // 当前人员已经处于该会议中
    MEMBERS_NOT_EXIST(1018), // 成员中有不存在的用户
    ACCOUNT_EXPIRED(1021), // 用户已过期
    ACCOUNT_EXISTS(1022), // 用户已存在
    ACCOUNT_NOT_EXIST(1024), // 用户不存在
    NO_PERMISSION_REMOVE(1030), // 无权限移除
    MEETING_LOCKED(1031), // 会议已锁定
    NAME_CANNOT_EMPTY(1034), // 名字不能为空
    NUMBER_OF_MEMBERS_HAS_REACH_UPPER_LIMIT(1036), // 成员人数已达上限
    CREATE_MEETING_DATA_ERROR(1039), // 创建会议数据错误
    MEETING_ID_OR_MEETING_PASSWORD_ERROR(1043), // 会议号或会议密码错误
    NOT_IN_MEETING(1044), // 不在会议中
    AUDIO_SERVER_NOT_FOUND(1045), // 没有音频服务器
    AUDIO_SERVICE_NOT_START(1046), // 音频服务没有开启
    NO_FREE_SIP_ACCOUNT(1047), // 没有可用SIP账户
    MEETING_SERVER_NOT_FOUND(1048), // 没有可用会议服务器
    ALREADY_IN_MEETING(1049), // 已经在会议中
    NO_FREE_MEETING_ID(1050), // 会议号资源枯竭
    MEETING_SERVER_NOT_EXIST(1051), // 该会议服务器不存在或者尚未开启
    MEETING_MEMBER_NOT_EXIST(1052), // 本人不是会议服务器成员
    MEETING_NOT_MATCH(1053), // 会议未匹配上
    FILE_WRITE_FAILED(1054), // 写文件失败
    CREATE_TEMP_FILE_FAILED(1055), // 创建临时文件失败
    OUT_OF_DISK_SPACE(1056), // 磁盘空间不足
    FILE_TOO_LARGE(1057), // 上传文件大小超限
    CHUNK_SIZE_TOO_LARGE(1058), // 切片大小超限
    QR_WRONG_PWD(1059), // 二维码分享密码不正确
    QR_NOT_FOUND(1060), // 二维码分享不存在
    FILE_NOT_FOUND(1061), // 文件不存在
    FILE_EXPIRED(1062), // 文件已过期
    FILE_UNSUPPORTED(1063), // 不支持的文件类型
    NO_PERMISSION_LOCK(1064), // 无权限锁定
    PHONE_NUMBER_EXISTS(1065), // 手机号码已被注册
    EMAIL_EXISTS(1066), // 邮箱已被注册
    VERIFICATION_CODE_ERROR(1067), // 验证码有误或已过期
    APP_INFO_NOT_EXISTS_OR_MD5_INCOMPATIBLE(1068), // 终端应用信息不存在或者签名和客户端不兼容
    ORIGINAL_PWD_ERROR(1069), // 原密码有误
    ACCOUNT_STATE_DISABLE(1070), // 账号状态不可用
    SN_NOT_EXIST(1071), // 该设备sn不存在
    SMS_ERROR(1072), // 短信服务异常
    ACCOUNT_NOT_MATCH_RULE(1073), // 账号用户名不符合规则
    NAME_NOT_MATCH_RULE(1074), // 昵称错误
    CHANGE_PWD_NEW_PWD_NOT_MATCH(1075), // 更改密码-两次输入的新密码不一致
    EMAIL_SEND_FAILED(1076), // 邮件发送失败
    EMAIL_ERROR_FORMAT(1077), // 邮箱格式错误
    ACCOUNT_LOCK(1078), // 用户已锁定
    NO_ZEGO_ROOM_ID(1079), // 服务器未成功生成ZEGO RoomId
    NO_FREE_MEETING(1104), // 没有空闲会议室可供分配
    MEETING_ID_NO_EXITS(1105), // 会议号不存在
    PWD_MUST_BE_4_TO_8(1108), // 会议密码必须为4~8位数字
    VIP_MEETING_ID_MUST_BE6(1110), // vip的会议号必须大于等于6位
    /**
     * Declaration order does not follow the numbers here (1110 comes before 1106), so ordinal()
     * and the order of values() do not follow the codes; only value() carries the number.
     */
    MEETING_ID_FROZEN(1106), // 会议号已被冻结
    MEETING_ID_EXPIRED(1107), // 会议号已过期
    VERSION_TOO_LOW(1111), // APP版本过低要求更新
    MEETING_ID_IS_VIP(1109), // 该会议号为VIP号码
    MEETING_PWD_ERROR(1114), // 会议密码错误
    PHONE_UNREGISTER_ERROR(1115),//当前手机号尚未注册
    EMAIL_UNREGISTER_ERROR(1116),//当前邮箱号尚未注册

    /**
     * These equal ConvertFileThrowable's CONVERT_FAILED, INVALID_CONTENT_TYPE, TOO_MANY_PAGES and
     * SERVICE_ERROR, and CONVERT_UNKNOWN below equals its UNKNOWN, so a conversion code parsed
     * from text lands on the matching constant here.
     */
    CONVERT_FAILED(-1), // 转档失败
    INVALID_CONTENT_TYPE(-2), // 文件格式非法
    TOO_MANY_PAGES(-3), // 页数超过最大页数
    SERVICE_ERROR(-4), // service error
    SOCKET_TIME_OUT(-5), // 调用SOCKET接口超时
    PARSE_ERROR(-6), // 解析错误
    CONNECT_EXCEPTION(-7), // 连接异常
    /**
     * The two HTTP entries hold the status numbers 404 and 503 negated, which keeps them apart
     * from the positive server codes.
     */
    HTTP_EXCEPTION(-404), // Not found
    HTTP_OPERATING_FREQUENTLY(-503), // Service Unavailable 操作过于频繁
    /**
     * parseErrorCode reaches this constant only from the text "-2147483648".
     */
    CONVERT_UNKNOWN(Integer.MIN_VALUE), // 转档未知错误
    ;

    /**
     * The constructor assigns this once for every constant, replacing the initial 0. No two
     * constants share a value, which is what lets valueOf(int) map each number to exactly one
     * constant.
     */
    private int value = 0;

    private ErrorCode(int value) {
        this.value = value;
    }

    /**
     * Reads a decimal string, so "1043" gives MEETING_ID_OR_MEETING_PASSWORD_ERROR. The built-in
     * valueOf(String) is different: it looks up constant names such as "NONE", not numbers.
     */
    public static ErrorCode parseErrorCode(String string) {
        int errorCode;
        try {
            // Integer.parseInt throws NumberFormatException for null, for empty text, for "abc",
            // for " 105" with a space and for numbers beyond int range, so all of these end as
            // UNKNOWN. A leading + or - is accepted.
            errorCode = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            // The failure is only printed, so callers get UNKNOWN and cannot tell bad text apart
            // from a real 101.
            e.printStackTrace();
            errorCode = UNKNOWN.value();
        }

        // A number that parses but has no case, such as "9999", also comes back as UNKNOWN through
        // the default branch.
        return ErrorCode.valueOf(errorCode);
    }

    /**
     * 返回错误码字符串表示
     */
    @Override
    public String toString() {
        // Prints the number, so NONE becomes "0" and a constant joined into a string shows its
        // code; name() gives "NONE". Because of this, Enum.valueOf(ErrorCode.class, text) cannot
        // read this output back, while parseErrorCode can.
        return String.valueOf(this.value);
    }

    /**
     * 返回错误代码
     */
    public int value() {
        // Returns the number the constant was declared with, such as 1043 for
        // MEETING_ID_OR_MEETING_PASSWORD_ERROR.
        return this.value;
    }

    /**
     * 根据错误代码返回错误对象
     *
     * @param code 错误代码
     */
    public static ErrorCode valueOf(int code) {
        // The parameter type differs, so this overloads the built-in valueOf(String) rather than
        // replacing it. Every declared constant has a case, so valueOf(c.value()) returns c for
        // each c, whatever the order of the cases. Any other int, such as 1011 or 200, falls to
        // default. A new constant needs a case here as well, or its code will read back as
        // UNKNOWN.
        switch (code) {
            case 0:
                return NONE;
            case 101:
                return UNKNOWN;
            case 102:
                return ARGUMENT_INVALID;
            case 103:
                return OPERATION_INVALID;
            case 104:
                return INTERNET_ACCESS_DENIED;
            case 105:
                return ACCESS_TOKEN_TIMEOUT;
            case 106:
                return ACCESS_TOKEN_INVALID;
            case 107:
                return METHOD_NOT_FOUND;
            case 108:
                return SERVER_INTERNAL_ERROR;
            case 109:
                return MISSING_PARAMETERS;
            case 110:
                return CACHE_SERVER_CONNECT_FAILED;
            case 111:
                return CLIENT_VERSION_TOO_LOW;
            case 131:
                return PERMISSION_CHECK_ERROR;
            case 1001:
                return UID_PWD_ERROR;
            case 1002:
                return UNKNOWN_DEVICE;
            case 1003:
                return ACCOUNT_HAS_LOGGED_IN;
            case 1004:
                return ACCOUNT_UNACTIVATED;
            case 1005:
                return DEVICE_NOT_BIND;
            case 1024:
                return ACCOUNT_NOT_EXIST;
            case 1030:
                return NO_PERMISSION_REMOVE;
            case 1034:
                return NAME_CANNOT_EMPTY;
            case 1036:
                return NUMBER_OF_MEMBERS_HAS_REACH_UPPER_LIMIT;
            case 1012:
                return MEETING_NOT_EXIST;
            case 1013:
                return NOT_MEETING_MEMBER;
            case 1017:
                return AlREADY_AT_MEETING;
            case 1018:
                return MEMBERS_NOT_EXIST;
            case 1021:
                return ACCOUNT_EXPIRED;
            case 1022:
                return ACCOUNT_EXISTS;
            case 1031:
                return MEETING_LOCKED;
            case 1039:
                return CREATE_MEETING_DATA_ERROR;
            case 1043:
                return MEETING_ID_OR_MEETING_PASSWORD_ERROR;
            case 1044:
                return NOT_IN_MEETING;
            case 1045:
                return AUDIO_SERVER_NOT_FOUND;
            case 1046:
                return AUDIO_SERVICE_NOT_START;
            case 1047:
                return NO_FREE_SIP_ACCOUNT;
            case 1048:
                return MEETING_SERVER_NOT_FOUND;
            case 1049:
                return ALREADY_IN_MEETING;
            case 1050:
                return NO_FREE_MEETING_ID;
            case 1051:
                return MEETING_SERVER_NOT_EXIST;
            case 1052:
                return MEETING_MEMBER_NOT_EXIST;
            case 1053:
                return MEETING_NOT_MATCH;
            case 1054:
                return FILE_WRITE_FAILED;
            case 1055:
                return CREATE_TEMP_FILE_FAILED;
            case 1056:
                return OUT_OF_DISK_SPACE;
            case 1057:
                return FILE_TOO_LARGE;
            case 1058:
                return CHUNK_SIZE_TOO_LARGE;
            case 1059:
                return QR_WRONG_PWD;
            case 1060:
                return QR_NOT_FOUND;
            case 1061:
                return FILE_NOT_FOUND;
            case 1062:
                return FILE_EXPIRED;
            case 1063:
                return FILE_UNSUPPORTED;
            case 1064:
                return NO_PERMISSION_LOCK;
            case 1065:
                return PHONE_NUMBER_EXISTS;
            case 1066:
                return EMAIL_EXISTS;
            case 1067:
                return VERIFICATION_CODE_ERROR;
            case 1068:
                return APP_INFO_NOT_EXISTS_OR_MD5_INCOMPATIBLE;
            case 1069:
                return ORIGINAL_PWD_ERROR;
            case 1070:
                return ACCOUNT_STATE_DISABLE;
            case 1071:
                return SN_NOT_EXIST;
            case 1072:
                return SMS_ERROR;
            case 1073:
                return ACCOUNT_NOT_MATCH_RULE;
            case 1074:
                return NAME_NOT_MATCH_RULE;
            case 1075:
                return CHANGE_PWD_NEW_PWD_NOT_MATCH;
            case 1076:
                return EMAIL_SEND_FAILED;
            case 1077:
                return EMAIL_ERROR_FORMAT;
            case 1115:
                return PHONE_UNREGISTER_ERROR;
            case 1116:
                return EMAIL_UNREGISTER_ERROR;
            case -1:
                return CONVERT_FAILED;
            case -2:
                return INVALID_CONTENT_TYPE;
            case -3:
                return TOO_MANY_PAGES;
            case -4:
                return SERVICE_ERROR;
            case -5:
                return SOCKET_TIME_OUT;
            case -6:
                return PARSE_ERROR;
            case -7:
                return CONNECT_EXCEPTION;
            case -404:
                return HTTP_EXCEPTION;
            case -503:
                return HTTP_OPERATING_FREQUENTLY;
            // A case label must be a compile-time constant; Integer.MIN_VALUE qualifies and
            // matches CONVERT_UNKNOWN.
            case Integer.MIN_VALUE:
                return CONVERT_UNKNOWN;
            case 1114:
                return MEETING_PWD_ERROR;
            case 1078:
                return ACCOUNT_LOCK;
            case 1079:
                return NO_ZEGO_ROOM_ID;
            case 1104:
                return NO_FREE_MEETING;
            case 1105:
                return MEETING_ID_NO_EXITS;
            case 1108:
                return PWD_MUST_BE_4_TO_8;
            case 1110:
                return VIP_MEETING_ID_MUST_BE6;
            case 1106:
                return MEETING_ID_FROZEN;
            case 1107:
                return MEETING_ID_EXPIRED;
            case 1111:
                return VERSION_TOO_LOW;
            case 1109:
                return MEETING_ID_IS_VIP;
            // Gaps in the numbering, such as 1006 or 1080, come back as the generic 101 constant
            // rather than causing an exception.
            default:
                return UNKNOWN;
        }
    }
}
