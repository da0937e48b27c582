package de.rallevel.a0000030;

public final class R {
    public static final class attr {
        public static final int behindOffset=0x7f010003;
        public static final int behindScrollScale=0x7f010005;
        public static final int behindWidth=0x7f010004;
        public static final int drawSelectorOnTop=0x7f01000e;
        public static final int fadeDegree=0x7f01000b;
        public static final int fadeEnabled=0x7f01000a;
        public static final int itemMargin=0x7f010010;
        public static final int mode=0x7f010000;
        public static final int numColumns=0x7f01000f;
        public static final int selectorDrawable=0x7f01000d;
        public static final int selectorEnabled=0x7f01000c;
        public static final int shadowDrawable=0x7f010008;
        public static final int shadowWidth=0x7f010009;
        public static final int touchModeAbove=0x7f010006;
        public static final int touchModeBehind=0x7f010007;
        public static final int viewAbove=0x7f010001;
        public static final int viewBehind=0x7f010002;
    }
    public static final class color {
        public static final int background_screen=0x7f050000;
        public static final int calendar_day_color=0x7f050003;
        public static final int calendar_day_color_highlighted=0x7f050004;
        public static final int chat_bubble_background_color_costumer=0x7f050007;
        public static final int chat_bubble_background_color_user=0x7f050006;
        public static final int chat_date_text=0x7f050005;
        public static final int chat_send_background_color=0x7f050008;
        public static final int ganz_heller_hintergrund=0x7f050002;
        public static final int heller_hintergrund=0x7f050001;
    }
    public static final class drawable {
        public static final int arrowdown=0x7f020000;
        public static final int arrowleft=0x7f020001;
        public static final int arrowright=0x7f020002;
        public static final int bg=0x7f020003;
        public static final int border=0x7f020004;
        public static final int btnm2=0x7f020005;
        public static final int chat_bg=0x7f020006;
        public static final int chat_bubble_customer=0x7f020007;
        public static final int chat_bubble_user=0x7f020008;
        public static final int chat_sendbutton_background=0x7f020009;
        public static final int chat_sendinput_background=0x7f02000a;
        public static final int check=0x7f02000b;
        public static final int event_list_arrow_next=0x7f02000c;
        public static final int event_list_arrow_prev=0x7f02000d;
        public static final int grid_header_shadow=0x7f02000e;
        public static final int header=0x7f02000f;
        public static final int ic_action_search=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int icon_phone_left_cropped=0x7f020012;
        public static final int icon_user_left_cropped=0x7f020013;
        public static final int iconcompass=0x7f020014;
        public static final int iconenvelope=0x7f020015;
        public static final int iconfacebook=0x7f020016;
        public static final int iconmarker=0x7f020017;
        public static final int iconphone=0x7f020018;
        public static final int icontwitter=0x7f020019;
        public static final int icopunkte=0x7f02001a;
        public static final int menuborder=0x7f02001b;
        public static final int pfeillinks=0x7f02001c;
        public static final int pfeiloben=0x7f02001d;
        public static final int raster=0x7f02001e;
        public static final int rasteraktiv=0x7f02001f;
        public static final int shadow=0x7f020020;
        public static final int shadowr=0x7f020021;
        public static final int splash=0x7f020022;
        public static final int splashscreen=0x7f020023;
        public static final int stub=0x7f020024;
        public static final int talkify_app_logo=0x7f020025;
        public static final int talkify_button_background=0x7f020026;
        public static final int talkify_signup_icon_background=0x7f020027;
        public static final int talkify_word_logo=0x7f020028;
        public static final int trennline=0x7f020029;
    }
    public static final class id {
        public static final int ImageView01=0x7f040059;
        public static final int ImageView02=0x7f04005b;
        public static final int ImageView06=0x7f040042;
        public static final int RelativeLayout1=0x7f040049;
        public static final int RelativeLayout_Frame=0x7f040046;
        public static final int TextView01=0x7f04000e;
        public static final int TextView02=0x7f04000f;
        public static final int TextView03=0x7f040010;
        public static final int TextView04=0x7f040011;
        public static final int TextView05=0x7f040012;
        public static final int TextView06=0x7f040013;
        public static final int TextView07=0x7f040014;
        public static final int TextView08=0x7f04001b;
        public static final int TextView09=0x7f040020;
        public static final int TextView10=0x7f04001a;
        public static final int TextView11=0x7f04001f;
        public static final int TextView12=0x7f04001d;
        public static final int TextView13=0x7f04001e;
        public static final int TextView14=0x7f04001c;
        public static final int acceptButton=0x7f040056;
        public static final int btnBack=0x7f04002c;
        public static final int btnBackTitle=0x7f04002d;
        public static final int btnMenu2=0x7f04002e;
        public static final int button1=0x7f040025;
        public static final int buttonStartBoarding=0x7f040060;
        public static final int calendarMonthView1=0x7f04000c;
        public static final int chatInputEditText=0x7f040029;
        public static final int chatListView=0x7f040027;
        public static final int chatSendMessagButton=0x7f04002a;
        public static final int chat_topRL=0x7f040026;
        public static final int container=0x7f040005;
        public static final int contentLayout=0x7f04003c;
        public static final int customerTriangleView1=0x7f040024;
        public static final int dateTextView=0x7f04004e;
        public static final int dayHeaderContainer=0x7f040019;
        public static final int editText1=0x7f040061;
        public static final int editText2=0x7f040062;
        public static final int editText3=0x7f040063;
        public static final int editText4=0x7f040064;
        public static final int eventDescriptionContainer=0x7f040036;
        public static final int fragmentContainer=0x7f040053;
        public static final int fullscreen=0x7f040003;
        public static final int gridHeaderImage=0x7f040047;
        public static final int handynummerEditText=0x7f04005c;
        public static final int headerImage=0x7f040030;
        public static final int headerImageContainer=0x7f04004b;
        public static final int headerImageNewBadge=0x7f04004c;
        public static final int headerText=0x7f040044;
        public static final int imageView1=0x7f040008;
        public static final int imageView2=0x7f04005e;
        public static final int imageView3=0x7f040041;
        public static final int imageView_month_down=0x7f040016;
        public static final int imageView_month_up=0x7f040018;
        public static final int imageView_talkifyAppLogo=0x7f040052;
        public static final int imageView_talkifyWordLogo=0x7f040054;
        public static final int imgLogo=0x7f040043;
        public static final int innerWrapper=0x7f040035;
        public static final int inputContainer=0x7f040028;
        public static final int left=0x7f040000;
        public static final int listView=0x7f040045;
        public static final int list_container=0x7f04000d;
        public static final int margin=0x7f040002;
        public static final int menu_settings=0x7f040067;
        public static final int monthSelectionContainer=0x7f040015;
        public static final int nachnameEditText=0x7f04005a;
        public static final int placeholder=0x7f040033;
        public static final int progressBar1=0x7f04003a;
        public static final int right=0x7f040001;
        public static final int rootLayout=0x7f040051;
        public static final int rssDetailWebView=0x7f04004f;
        public static final int rssGridView=0x7f040048;
        public static final int scrollView=0x7f04000b;
        public static final int scrollView1=0x7f040031;
        public static final int selected_view=0x7f040004;
        public static final int shadowImage=0x7f040034;
        public static final int slidingmenumain=0x7f040050;
        public static final int smsCodeButton=0x7f04005d;
        public static final int splashScreenSwitcher=0x7f04003e;
        public static final int talkifyBoardingRegisterContainer=0x7f040057;
        public static final int teaserText=0x7f04004d;
        public static final int terminContainer=0x7f04000a;
        public static final int textView1=0x7f040055;
        public static final int textViewBoardingWelcome=0x7f04005f;
        public static final int textViewDateTime=0x7f040022;
        public static final int textViewMessage=0x7f040023;
        public static final int textView_description=0x7f040038;
        public static final int textView_header=0x7f040009;
        public static final int textView_titel=0x7f040006;
        public static final int textView_title=0x7f040037;
        public static final int textView_uhrzeit=0x7f040007;
        public static final int topMenuLayout=0x7f04002b;
        public static final int topRL=0x7f04003b;
        public static final int transparentPlaceHolder=0x7f04004a;
        public static final int tv_monat_jahr=0x7f040017;
        public static final int txtTitel=0x7f040040;
        public static final int verifyButton=0x7f040065;
        public static final int view1=0x7f04002f;
        public static final int viewFlipper1=0x7f04003f;
        public static final int vornameEditText=0x7f040058;
        public static final int webScreenSplash=0x7f040039;
        public static final int webView=0x7f040066;
        public static final int weekRowContainer=0x7f040021;
        public static final int wll=0x7f04003d;
        public static final int wrapperLayout=0x7f040032;
    }
    public static final class layout {
        public static final int calendar_day_entry=0x7f030000;
        public static final int calendar_day_summary=0x7f030001;
        public static final int calendar_list_view=0x7f030002;
        public static final int calendar_row=0x7f030003;
        public static final int calendar_widget=0x7f030004;
        public static final int chat_customer_entry_view=0x7f030005;
        public static final int chat_reload_button_entry=0x7f030006;
        public static final int chat_test_view=0x7f030007;
        public static final int chat_user_entry_view=0x7f030008;
        public static final int event_detailview=0x7f030009;
        public static final int event_list_view=0x7f03000a;
        public static final int homeview=0x7f03000b;
        public static final int menuitem=0x7f03000c;
        public static final int menuitemaktiv=0x7f03000d;
        public static final int menuitemright=0x7f03000e;
        public static final int menuview=0x7f03000f;
        public static final int menuview2=0x7f030010;
        public static final int rss_grid_view=0x7f030011;
        public static final int rss_grid_view_header=0x7f030012;
        public static final int rss_griditem=0x7f030013;
        public static final int rssdetailview=0x7f030014;
        public static final int slidingmenumain=0x7f030015;
        public static final int talkify_boarding_activity=0x7f030016;
        public static final int talkify_boarding_agreement_view=0x7f030017;
        public static final int talkify_boarding_signup_view=0x7f030018;
        public static final int talkify_boarding_start_view=0x7f030019;
        public static final int talkify_boarding_verify_view=0x7f03001a;
        public static final int webview=0x7f03001b;
    }
    public static final class menu {
        public static final int homeview=0x7f080000;
        public static final int webview=0x7f080001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int rssfeed_detailview_go_back=0x7f060005;
        public static final int share_title=0x7f060006;
        public static final int title_activity_home_view=0x7f060003;
        public static final int title_activity_web_view=0x7f060004;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int NoActionBar=0x7f070001;
    }
    public static final class styleable {
        public static final int[] StaggeredGridView = {
            0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_itemMargin = 2;
        public static final int StaggeredGridView_numColumns = 1;
        public static final int[] SlidingMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
    };
}
