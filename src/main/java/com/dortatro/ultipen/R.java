package com.dortatro.ultipen;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int browncover=0x7f020001;
        public static final int browncover_copy=0x7f020002;
        public static final int buttonback=0x7f020003;
        public static final int checked1=0x7f020004;
        public static final int checked1_small=0x7f020005;
        public static final int checked2=0x7f020006;
        public static final int checked2_small=0x7f020007;
        public static final int eraser=0x7f020008;
        public static final int eraser_pressed=0x7f020009;
        public static final int help=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int legal=0x7f02000c;
        public static final int legal_small=0x7f02000d;
        public static final int newnote=0x7f02000e;
        public static final int next=0x7f02000f;
        public static final int notebook=0x7f020010;
        public static final int page=0x7f020011;
        public static final int page_normal=0x7f020012;
        public static final int page_pressed=0x7f020013;
        public static final int pageview=0x7f020014;
        public static final int pen=0x7f020015;
        public static final int pen_pressed=0x7f020016;
        public static final int plain=0x7f020017;
        public static final int plain_small=0x7f020018;
        public static final int ruled1=0x7f020019;
        public static final int ruled1_small=0x7f02001a;
        public static final int ruled2=0x7f02001b;
        public static final int ruled2_small=0x7f02001c;
        public static final int send=0x7f02001d;
        public static final int stop=0x7f02001e;
        public static final int topbar=0x7f02001f;
        public static final int wood=0x7f020020;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f060002;
        public static final int gCancelButton=0x7f060004;
        public static final int gCreateButton=0x7f060003;
        public static final int gNewFileName=0x7f060001;
        public static final int gridview=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int savedialog=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class style {
        public static final int Theme_NoBackground=0x7f050000;
    }
}
