package fr.castorflex.android.smoothprogressbar.sample;

public final class R {
    public static final class anim {
        public static final int pocket_interpolator=0x7f040010;
    }
    public static final class array {
        public static final int colors=0x7f080023;
        public static final int gplus_colors=0x7f080024;
        public static final int interpolators=0x7f080025;
        public static final int pocket_background_colors=0x7f080028;
        public static final int pocket_bar_colors=0x7f080029;
    }
    public static final class attr {
        public static final int cpbStyle=0x7f010001;
        public static final int cpb_color=0x7f010002;
        public static final int cpb_colors=0x7f010003;
        public static final int cpb_max_sweep_angle=0x7f010006;
        public static final int cpb_min_sweep_angle=0x7f010005;
        public static final int cpb_rotation_speed=0x7f010008;
        public static final int cpb_stroke_width=0x7f010004;
        public static final int cpb_sweep_speed=0x7f010007;
        public static final int spbStyle=0x7f01000d;
        public static final int spb_background=0x7f01001a;
        public static final int spb_color=0x7f01000e;
        public static final int spb_colors=0x7f010018;
        public static final int spb_generate_background_with_colors=0x7f01001b;
        public static final int spb_interpolator=0x7f010015;
        public static final int spb_mirror_mode=0x7f010017;
        public static final int spb_progressiveStart_activated=0x7f010019;
        public static final int spb_progressiveStart_speed=0x7f010013;
        public static final int spb_progressiveStop_speed=0x7f010014;
        public static final int spb_reversed=0x7f010016;
        public static final int spb_sections_count=0x7f010011;
        public static final int spb_speed=0x7f010012;
        public static final int spb_stroke_separator_length=0x7f010010;
        public static final int spb_stroke_width=0x7f01000f;
    }
    public static final class bool {
        public static final int spb_default_mirror_mode=0x7f090000;
        public static final int spb_default_progressiveStart_activated=0x7f090001;
        public static final int spb_default_reversed=0x7f090002;
    }
    public static final class color {
        public static final int cpb_default_color=0x7f0a0026;
        public static final int gplus_color_1=0x7f0a0049;
        public static final int gplus_color_2=0x7f0a004a;
        public static final int gplus_color_3=0x7f0a004b;
        public static final int gplus_color_4=0x7f0a004c;
        public static final int holo_blue_dark=0x7f0a0052;
        public static final int holo_green_dark=0x7f0a0053;
        public static final int holo_purple_dark=0x7f0a0054;
        public static final int holo_red_dark=0x7f0a0055;
        public static final int holo_yellow_dark=0x7f0a0056;
        public static final int pocket_color_1=0x7f0a0095;
        public static final int pocket_color_2=0x7f0a0096;
        public static final int pocket_color_3=0x7f0a0097;
        public static final int pocket_color_4=0x7f0a0098;
        public static final int spb_default_color=0x7f0a00ae;
    }
    public static final class dimen {
        public static final int cpb_default_stroke_width=0x7f070002;
        public static final int spb_default_stroke_separator_length=0x7f07000b;
        public static final int spb_default_stroke_width=0x7f07000c;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200ec;
    }
    public static final class id {
        public static final int button=0x7f0b00a7;
        public static final int checkbox_mirror=0x7f0b009d;
        public static final int checkbox_reversed=0x7f0b009c;
        public static final int progressbar=0x7f0b009b;
        public static final int seekbar_sections_count=0x7f0b00a5;
        public static final int seekbar_separator_length=0x7f0b00a3;
        public static final int seekbar_speed=0x7f0b009f;
        public static final int seekbar_stroke_width=0x7f0b00a1;
        public static final int spb_interpolator_accelerate=0x7f0b001b;
        public static final int spb_interpolator_acceleratedecelerate=0x7f0b001c;
        public static final int spb_interpolator_decelerate=0x7f0b001d;
        public static final int spb_interpolator_linear=0x7f0b001e;
        public static final int spinner_interpolator=0x7f0b00a6;
        public static final int textview_sections_count=0x7f0b00a4;
        public static final int textview_separator_length=0x7f0b00a2;
        public static final int textview_speed=0x7f0b009e;
        public static final int textview_stroke_width=0x7f0b00a0;
    }
    public static final class integer {
        public static final int cpb_default_max_sweep_angle=0x7f0c0000;
        public static final int cpb_default_min_sweep_angle=0x7f0c0001;
        public static final int spb_default_interpolator=0x7f0c0002;
        public static final int spb_default_sections_count=0x7f0c0003;
    }
    public static final class layout {
        public static final int activity_custom=0x7f030010;
        public static final int activity_main=0x7f03001e;
    }
    public static final class string {
        public static final int app_name=0x7f0d003c;
        public static final int cpb_default_rotation_speed=0x7f0d0054;
        public static final int cpb_default_sweep_speed=0x7f0d0055;
        public static final int spb_default_speed=0x7f0d00d7;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
        public static final int CircularProgressBar=0x7f060003;
        public static final int GNowProgressBar=0x7f060005;
        public static final int GPlusProgressBar=0x7f060006;
        public static final int PocketProgressBar=0x7f060008;
        public static final int ProgressBar_Horizontal=0x7f060001;
        public static final int SmoothProgressBar=0x7f060009;
        public static final int Theme_SmoothProgressBarDefaults=0x7f06000a;
    }
    public static final class styleable {
        public static final int[] CircularProgressBar = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int CircularProgressBar_cpb_color = 1;
        public static final int CircularProgressBar_cpb_colors = 2;
        public static final int CircularProgressBar_cpb_max_sweep_angle = 5;
        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
        public static final int CircularProgressBar_cpb_rotation_speed = 7;
        public static final int CircularProgressBar_cpb_stroke_width = 3;
        public static final int CircularProgressBar_cpb_sweep_speed = 6;
        public static final int CircularProgressBar_cpbStyle = 0;
        public static final int[] SmoothProgressBar = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b
        };
        public static final int SmoothProgressBar_spbStyle = 0;
        public static final int SmoothProgressBar_spb_background = 13;
        public static final int SmoothProgressBar_spb_color = 1;
        public static final int SmoothProgressBar_spb_colors = 11;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;
        public static final int SmoothProgressBar_spb_interpolator = 8;
        public static final int SmoothProgressBar_spb_mirror_mode = 10;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;
        public static final int SmoothProgressBar_spb_reversed = 9;
        public static final int SmoothProgressBar_spb_sections_count = 4;
        public static final int SmoothProgressBar_spb_speed = 5;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
        public static final int SmoothProgressBar_spb_stroke_width = 2;
    }
}
