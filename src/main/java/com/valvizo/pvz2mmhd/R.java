package com.valvizo.pvz2mmhd;

public final class R {
    
    public static final class attr {
    }
    
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int progress_bar=0x7f020001;
        public static final int progress_bar_bg=0x7f020002;
        public static final int shanping_1=0x7f020003;
        public static final int splash_1080p=0x7f020004;
        public static final int splash_1080p_1=0x7f020005;
        public static final int splash_10in=0x7f020006;
        public static final int splash_10in_1=0x7f020007;
        public static final int splash_fwvga=0x7f020008;
        public static final int splash_fwvga_1=0x7f020009;
        public static final int splash_hvga=0x7f02000a;
        public static final int splash_hvga_1=0x7f02000b;
        public static final int splash_qhd=0x7f02000c;
        public static final int splash_qhd_1=0x7f02000d;
        public static final int splash_wqxga=0x7f02000e;
        public static final int splash_wqxga_1=0x7f02000f;
        public static final int splash_wsvga=0x7f020010;
        public static final int splash_wsvga_1=0x7f020011;
        public static final int splash_wvga=0x7f020012;
        public static final int splash_wvga_1=0x7f020013;
        public static final int splash_wxga=0x7f020014;
        public static final int splash_wxga_1=0x7f020015;
    }
    
    public static final class id {
        public static final int close=0x7f070002;
        public static final int mainLayout=0x7f070000;
        public static final int report=0x7f070001;
        public static final int txtView=0x7f070003;
    }
    
    public static final class layout {
        public static final int crashhandler=0x7f030000;
        public static final int main=0x7f030001;
    }
    
    public static final class raw {
        public static final int opening_sound=0x7f040000;
    }
    
    public static final class string {
        public static final int app_label=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int author_email=0x7f06000d;
        public static final int clear_state=0x7f060009;
        public static final int close=0x7f060008;
        public static final int crash_preamble=0x7f060004;
        public static final int crash_subject=0x7f060003;
        public static final int crashed=0x7f060006;
        public static final int crashtitle=0x7f060005;
        public static final int get_log_failed=0x7f06000c;
        public static final int getting_log=0x7f06000a;
        public static final int prompt_install_log_collector=0x7f060002;
        public static final int report=0x7f060007;
        public static final int starting_email=0x7f06000b;
    }
    
    public static final class style {
        public static final int Theme_SexyApp=0x7f050000;
    }
}
