/*
 * Wraps the raw bytes a card returns, treating the last two bytes as the status word and
 * everything before them as the payload; null data reports no payload and never matches a status.
 */
package cn.com.milalix.yijitong.edep;

import java.util.Arrays;

public final class ApduResponse {
    protected byte[] data;
    
    public static final short SW_NO_ERROR = (short) 0x9000;
    
    public ApduResponse(byte[] bytes) {
        // The array is kept as passed, not copied.
        data = bytes;
    }
    
    public byte getSw1() {
        if (data == null) {
            return -1;
        }
        
        return data[data.length - 2];
    }
    
    public byte getSw2() {
        if (data == null) {
            return -1;
        }
        
        return data[data.length - 1];
    }
    
    public short getSw12() {
        if (data == null) {
            return 255;
        }
        
        // Masking the low byte stops its sign from spreading into the high byte: 0x90, 0x00 gives
        // 0x9000, equal to SW_NO_ERROR.
        return (short) (data[data.length - 2] << 8 | (data[data.length - 1] & 0xff));
    }
    
    public boolean isOkey() {
        return equalsSw12(SW_NO_ERROR);
    }
    
    public boolean equalsSw12(short val) {
        if (data == null) {
            return false;
        }
        
        if (getSw12() == val) {
            return true;
        }
        
        return false;
    }

    public int size() {
        if (data == null) {
            return 0;
        }
        
        return data.length - 2;
    }

    public byte[] getBytes() {
        if (data == null) {
            return null;
        }
        
        // Copies only the payload, dropping the two status bytes that size leaves out.
        return Arrays.copyOfRange(data, 0, size());
    }

    public byte[] getAllBytes() {
        if (data == null) {
            return null;
        }
        
        return Arrays.copyOfRange(data, 0, data.length);
    }
 
}
