package jp.or.evnedor.NHK_Clock;

public final class R {
    public static final class array {
        public static final int select_clockface_entries=0x7f060000;
        public static final int select_clockface_values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int base_blue=0x7f020000;
        public static final int base_blue_l=0x7f020001;
        public static final int base_blue_m=0x7f020002;
        public static final int base_blue_s=0x7f020003;
        public static final int base_clear_l=0x7f020004;
        public static final int base_clear_m=0x7f020005;
        public static final int base_clear_s=0x7f020006;
        public static final int base_wood=0x7f020007;
        public static final int base_wood_l=0x7f020008;
        public static final int base_wood_m=0x7f020009;
        public static final int base_wood_s=0x7f02000a;
        public static final int center=0x7f02000b;
        public static final int center_l=0x7f02000c;
        public static final int center_m=0x7f02000d;
        public static final int center_s=0x7f02000e;
        public static final int h_00=0x7f02000f;
        public static final int h_00_l=0x7f020010;
        public static final int h_00_m=0x7f020011;
        public static final int h_00_s=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int info=0x7f020014;
        public static final int info_bg=0x7f020015;
        public static final int m_00=0x7f020016;
        public static final int m_00_l=0x7f020017;
        public static final int m_00_m=0x7f020018;
        public static final int m_00_s=0x7f020019;
        public static final int play=0x7f02001a;
        public static final int s_00=0x7f02001b;
        public static final int stop=0x7f02001c;
    }
    public static final class id {
        public static final int about=0x7f090008;
        public static final int base=0x7f090001;
        public static final int center=0x7f090004;
        public static final int h_00=0x7f090002;
        public static final int info=0x7f090000;
        public static final int m_00=0x7f090003;
        public static final int settings=0x7f090009;
        public static final int soundtestpreference=0x7f090005;
        public static final int widget_AnalogClock=0x7f090007;
        public static final int widget_base=0x7f090006;
    }
    public static final class layout {
        public static final int configwidget=0x7f030000;
        public static final int info=0x7f030001;
        public static final int main=0x7f030002;
        public static final int settings=0x7f030003;
        public static final int soundtestpreference=0x7f030004;
        public static final int widget_layout_large=0x7f030005;
        public static final int widget_layout_medium=0x7f030006;
        public static final int widget_layout_small=0x7f030007;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class raw {
        public static final int pipipipon=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int kiyaku_content=0x7f070005;
        public static final int kiyaku_link_title=0x7f070007;
        public static final int kiyaku_link_url=0x7f070008;
        public static final int kiyaku_ok_title=0x7f070006;
        public static final int kiyaku_title=0x7f070004;
        public static final int menu_about_title=0x7f070017;
        public static final int menu_settings_title=0x7f070018;
        public static final int pref_faceselect_summary_blue=0x7f07000f;
        public static final int pref_faceselect_summary_wood=0x7f070010;
        public static final int pref_faceselect_title=0x7f07000e;
        public static final int pref_sampletone_summary=0x7f07000a;
        public static final int pref_sampletone_title=0x7f070009;
        public static final int pref_screenon_Summary_off=0x7f070013;
        public static final int pref_screenon_Summary_on=0x7f070012;
        public static final int pref_screenon_title=0x7f070011;
        public static final int pref_shake_off=0x7f070016;
        public static final int pref_shake_on=0x7f070015;
        public static final int pref_shake_title=0x7f070014;
        public static final int pref_timesignal_Summary_off=0x7f07000d;
        public static final int pref_timesignal_Summary_on=0x7f07000c;
        public static final int pref_timesignal_title=0x7f07000b;
        public static final int wedget_info_summary=0x7f07001a;
        public static final int wedget_info_title=0x7f070019;
        public static final int widget_name_large=0x7f070001;
        public static final int widget_name_medium=0x7f070002;
        public static final int widget_name_small=0x7f070003;
    }
    public static final class xml {
        public static final int appwidget=0x7f040000;
        public static final int private_preferences=0x7f040001;
        public static final int widget_defs_large=0x7f040002;
        public static final int widget_defs_medium=0x7f040003;
        public static final int widget_defs_small=0x7f040004;
    }
}
