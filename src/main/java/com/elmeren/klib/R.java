package com.elmeren.klib;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f02003c;
	}
	public static final class id {
		public static final int scrollView1=0x7f0c003b;
		public static final int tv_title_flash=0x7f0c0075;
		public static final int bt_41=0x7f0c0076;
		public static final int btClose=0x7f0c0077;
		
		public static final int textFap=0x7f0c0083;
		public static final int textC4=0x7f0c0084;
		public static final int textCb=0x7f0c0085;
		public static final int textPicHunted=0x7f0c0086;
		public static final int textVoyeurPhotos=0x7f0c0087;
		
		
	
	}
	public static final class layout {
		public static final int noflashplayer=0x7f030012;
		public static final int selfad=0x7f030014;	
		
	}
	public static final class raw {
		public static final int c4=0x7f050000;
		public static final int cb=0x7f050001;
		public static final int faphome=0x7f050002;
		public static final int ph=0x7f050003;
		public static final int voy=0x7f050004;
		
		
	}
	public static final class string {
		public static final int app_name=0x7f070023;
		public static final int update_message=0x7f070024;
		public static final int update_title=0x7f070025;
		public static final int update_yes=0x7f070026;
		public static final int update_no=0x7f070027;
		public static final int update_error=0x7f070028;
		public static final int progress_wait=0x7f070029;
		public static final int progress_downloading=0x7f07002a;

		
	}
}
