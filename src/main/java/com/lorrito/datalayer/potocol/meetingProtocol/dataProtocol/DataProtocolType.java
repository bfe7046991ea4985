/*
 * Assigns each kind of data message a fixed integer code and maps codes back to constants; the
 * codes skip 6, 9 and 14.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

public enum DataProtocolType {
	CLEAR_STROKE					(5),
	NEW_CLIP 						(7),
	DELETE_CLIP 					(8),
	NEW_CLIP_GROUP 					(10),
	DELETE_CLIP_GROUP 				(11),
	TRANSFORM_CLIP 					(12),
	ADD_OR_REMOVE_STROKE 			(13),
	ADD_OR_REMOVE_ELEMENT 			(15),
	TRANSFORM_ELEMENT 				(16),
	INSERT_CLIP 					(17),
	CLEAR_CLIP_GROUP				(18),
	CHANGE_BACKGROUND				(19),
	;

	/**
	 * Set once by the constructor, so the 0 initializer is always overwritten.
	 */
	private int value = 0;
    private DataProtocolType(int value) {
        this.value = value;
    }

    /**
     * Decodes a code by an explicit switch, so each new constant also needs a case here; any
     * unlisted code, such as 14 or 0, returns null, which callers must handle.
     */
    public static DataProtocolType getValue(int value) {
        switch (value) {
	        case 5:
	            return CLEAR_STROKE;
	        case 7:
	            return NEW_CLIP;
	        case 8:
	            return DELETE_CLIP;
	        case 10:
	            return NEW_CLIP_GROUP;
	        case 11:
	            return DELETE_CLIP_GROUP;
	        case 12:
	            return TRANSFORM_CLIP;
	        case 13:
	            return ADD_OR_REMOVE_STROKE;
	        case 15:
	            return ADD_OR_REMOVE_ELEMENT;
	        case 16:
	            return TRANSFORM_ELEMENT;
	        case 17:
	            return INSERT_CLIP;
	        case 18:
	            return CLEAR_CLIP_GROUP;
	        case 19:
	        	return CHANGE_BACKGROUND;
            default:
                return null;
        }
    }
    
    public int value() {
        return this.value;
    }
}
