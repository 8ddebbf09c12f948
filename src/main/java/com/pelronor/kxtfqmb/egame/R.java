package com.pelronor.kxtfqmb.egame;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int rxzt_frame_image_layout_marginTop=0x7f030004;
        public static final int rxzt_frame_image_widthOrHeight=0x7f030003;
        public static final int rxzt_frame_layout_marginLeft=0x7f030001;
        public static final int rxzt_frame_layout_marginRight=0x7f030002;
        public static final int rxzt_frame_layout_marginTop=0x7f030000;
        public static final int rxzt_moregame_download_item_layout_margin=0x7f03000e;
        public static final int rxzt_promotion_frame_layout_height=0x7f030008;
        public static final int rxzt_promotion_frame_layout_padding=0x7f030009;
        public static final int rxzt_promotion_image_marginRight=0x7f03000d;
        public static final int rxzt_promotion_image_widthOrheight=0x7f03000c;
        public static final int rxzt_promotion_layout_height=0x7f030005;
        public static final int rxzt_promotion_liner_marginBottom=0x7f03000b;
        public static final int rxzt_promotion_textSize=0x7f030006;
        public static final int rxzt_promotion_text_paddingTop=0x7f030007;
        public static final int rxzt_promotion_viewpaper_height=0x7f03000a;
    }
    public static final class drawable {
        public static final int corners_bg=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int icon=0x7f020002;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int operatorid=0x7f040000;
    }
    public static final class style {
        /** Dialog theme. */
        public static final int qy_dialog=0x7f050000;
    }
}
