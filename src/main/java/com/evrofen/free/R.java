package com.evrofen.free;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int progress_end=0x7f050003;
        public static final int progress_start=0x7f050002;
        public static final int transparent_color=0x7f050000;
        public static final int white=0x7f050001;
    }
    public static final class drawable {
        public static final int android_bg_small=0x7f020000;
        public static final int backrepeat=0x7f020001;
        public static final int bb=0x7f020002;
        public static final int bg_port=0x7f020003;
        public static final int bgr=0x7f020004;
        public static final int button=0x7f020005;
        public static final int dialogbgr=0x7f020006;
        public static final int ic_menu_preferences=0x7f020007;
        public static final int ic_stat_name=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int launch_icon=0x7f02000a;
        public static final int my_border=0x7f02000b;
        public static final int my_progress=0x7f02000c;
        public static final int notify_spy=0x7f02000d;
        public static final int notify_warning=0x7f02000e;
        public static final int shield_green=0x7f02000f;
        public static final int shield_orange=0x7f020010;
        public static final int shield_red=0x7f020011;
        public static final int start_icon=0x7f020012;
    }
    public static final class id {
        public static final int InnerRelativeLayout=0x7f08002d;
        public static final int adlayout=0x7f08000b;
        public static final int bannerLayout=0x7f08000a;
        public static final int btnAllApps=0x7f08002b;
        public static final int btnInfo=0x7f080009;
        public static final int btnSkip=0x7f080006;
        public static final int btnSpyApps=0x7f080026;
        public static final int btnStartScan=0x7f08002f;
        public static final int btnUninstall=0x7f080008;
        public static final int btnWarnApps=0x7f080029;
        public static final int dialogButton=0x7f080014;
        public static final int dialogImage=0x7f080012;
        public static final int dialogText=0x7f080013;
        public static final int downButton=0x7f080010;
        public static final int icoSpy=0x7f080027;
        public static final int icon=0x7f080000;
        public static final int ignoreList=0x7f080018;
        public static final int label=0x7f080001;
        public static final int labelBanner=0x7f08000e;
        public static final int labelFeatures=0x7f08000f;
        public static final int layout_root=0x7f080011;
        public static final int listIcon=0x7f080015;
        public static final int listLabel=0x7f080016;
        public static final int myad=0x7f08000d;
        public static final int ownad=0x7f08000c;
        public static final int packageName=0x7f080002;
        public static final int preferences=0x7f080017;
        public static final int progressBar2=0x7f08001b;
        public static final int progressLabel=0x7f08001a;
        public static final int progressLabelString=0x7f080019;
        public static final int tableRow1=0x7f08001e;
        public static final int tableRow2=0x7f080020;
        public static final int tableRow3=0x7f080023;
        public static final int textView1=0x7f08001d;
        public static final int textView2=0x7f08001c;
        public static final int textView3=0x7f080021;
        public static final int textView4=0x7f080024;
        public static final int totalApps=0x7f08001f;
        public static final int totalSpyWares=0x7f080025;
        public static final int totalWarnings=0x7f080022;
        public static final int tvAll=0x7f08002c;
        public static final int tvLastScan=0x7f08002e;
        public static final int tvSpy=0x7f080028;
        public static final int tvWarn=0x7f08002a;
        public static final int txtInstallDate=0x7f080005;
        public static final int txtPermissions=0x7f080004;
        public static final int txtPermissionsLabel=0x7f080003;
        public static final int txtSystemApp=0x7f080007;
    }
    public static final class layout {
        public static final int appdetails=0x7f030000;
        public static final int banner=0x7f030001;
        public static final int dialogadapter=0x7f030002;
        public static final int listview=0x7f030003;
        public static final int menu=0x7f030004;
        public static final int progressadapter=0x7f030005;
        public static final int results=0x7f030006;
        public static final int rowlayout=0x7f030007;
        public static final int start=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int ThemeDialogCustom=0x7f070000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
