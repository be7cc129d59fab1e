package com.calmelio.beehd.defs;

/**
 * RvV2oipMediaVideoFrameFormat
 * 
 * video frame format. 
 * Type: int
 */
public enum RvV2oipMediaVideoFrameFormat {
	/**
	 * Codes here start at 0 with NA, whereas the other media enums use -1 for their unknown
	 * constant.
	 */
	NA(0) // type is NA. 
	{
        @Override
		public String toString() { return "NA";}
    },    
	YUV_420P(1) // YUV planar buffer, planes order Y, U, V. 
	{
        @Override
		public String toString() { return "YUV_420P";}
    }, 
	YUV_422P(2) // YUV planar encoding 422 channel order is Y,U,V. 
	{
        @Override
		public String toString() { return "YUV_422P";}
    }, 
	YUV_YUY2(3) // video frame with YUV encoding (packed) in 16 bits per pixel. 
	{
        @Override
		public String toString() { return "YUV_YUY2";}
    }, 
	YUV_YV12(4) // video frame with YUV encoding like YUV_420P but U, V channels order swapped. 
	{
        @Override
		public String toString() { return "YUV_YV12";}
    }, 
	RGB16(5) // RGB color encoding in 16bit per pixel. 
	{
        @Override
		public String toString() { return "RGB16";}
    }, 
	RGB24(6) // RGB color encoding in 24bit per pixel. 
	{
        @Override
		public String toString() { return "RGB24";}
    }, 
	RGB32(7) // RGB color encoding in 32bit per pixel. 
	{
        @Override
		public String toString() { return "RGB32";}
    }, 
	YUV_UYVY(8) // type is YUV packed encoding 422 channel order is U,Y0,V,Y1. 
	{
        @Override
		public String toString() { return "YUV_UYVY";}
    }, 
	H264FRAME(9) // type is h.264 encoding. 
	{
        @Override
		public String toString() { return "H264FRAME";}
    }, 
	JPEG(10) // JPEG encoding. 
	{
        @Override
		public String toString() { return "JPEG";}
    }, 
	YUV_NV12(11) // Planar YUV, with packed U and V in the second plane. 
	{
        @Override
		public String toString() { return "YUV_NV12";}
    }, 
	YUV_NV21(12) // Planar YUV, with packed U and V in the second plane viewed as V and U. 
	{
        @Override
		public String toString() { return "YUV_NV21";}
    }, ;

	private int value;

	RvV2oipMediaVideoFrameFormat(int val) {
		this.value = val;
	}

	public int get() {
		return this.value;
	}

	/**
	 * Returns null, not NA, for any code outside 0..12. A call with -1 therefore gives null.
	 */
	static public RvV2oipMediaVideoFrameFormat set(int val) {

		for (RvV2oipMediaVideoFrameFormat toReturn: RvV2oipMediaVideoFrameFormat.values()) {
			if (toReturn.get() == val) {
				return toReturn;
			}
		}

		return null;
	}
};
