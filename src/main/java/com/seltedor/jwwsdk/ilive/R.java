package com.seltedor.jwwsdk.ilive;

public final class R {
    public static final class drawable {
        public static final int back=0x7f020002;
        public static final int ic_launcher=0x7f020003;
    }
    public static final class id {
        public static final int btn_back=0x7f080002;
        public static final int video_view=0x7f080001;
    }
    public static final class layout {
        public static final int activity_player=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        /**  应用程序基础主题，每个应用程序取决于目标Android版本间不同
 *              的主题，主版本特定元素通过应用定义，如果你
 *              (例如，在Android 3.0+设备中默认的ActionBar不	具有) ,
 *              您可以在此添加自定义 
 *               主版本继承主题设计 
 *           */
        public static final int AppBaseTheme=0x7f060000;
        /** 应用程序主题*/
        public static final int AppTheme=0x7f060001;
    }
}
