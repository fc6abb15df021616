package com.quarador.library.camera;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int Black=2131099648;

        private color() {
        }
    }

    public static final class drawable {
        public static final int camera_info_bg=2131230816;
        public static final int flash_off_down=2131230833;
        public static final int flash_on_down=2131230834;
        public static final int flash_toggle_selector=2131230835;
        public static final int icon_pic_cancel=2131230864;
        public static final int icon_pic_ok=2131230865;
        public static final int icon_icard_emblem=2131230862;
        public static final int icon_icard_head=2131230863;
        public static final int photograph_selector=2131230908;
        public static final int photograph_up=2131230909;
        public static final int takephoto_back=2131230921;

        private drawable() {
        }
    }

    public static final class id {
        public static final int fl_sv=2131296421;
        public static final int iv_cancel=2131296490;
        public static final int iv_flash=2131296493;
        public static final int iv_ok=2131296495;
        public static final int iv_photo=2131296496;
        public static final int ll_camera=2131296522;
        public static final int ll_picture=2131296523;
        public static final int sv_camera=2131296684;
        public static final int tv_return=2131296743;
        public static final int view_bottom=2131296755;
        public static final int view_crop=2131296756;
        public static final int view_place=2131296758;
        public static final int view_top=2131296760;

    
        private id() {
        }
    }

    public static final class layout {
        public static final int custome_camera_layout=2131492904;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name=2131689523;
        public static final int crmerastate=2131689529;
        public static final int hint=2131689549;
        public static final int ok=2131689564;


        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme=2131755014;
        public static final int AppTheme=2131755015;


        private style() {
        }
    }
}
