package com.rennevia.squarecookie;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

    public static final class color {
        public static int contents_text = 0x7f07000a;
        public static int encode_view = 0x7f07000b;
        public static int help_button_view = 0x7f07000c;
        public static int help_view = 0x7f07000d;
        public static int possible_result_points = 0x7f07000e;
        public static int result_image_border = 0x7f07000f;
        public static int result_minor_text = 0x7f070010;
        public static int result_points = 0x7f070011;
        public static int result_text = 0x7f070012;
        public static int result_view = 0x7f070013;
        public static int sbc_header_text = 0x7f070014;
        public static int sbc_header_view = 0x7f070015;
        public static int sbc_layout_view = 0x7f070017;
        public static int sbc_list_item = 0x7f070016;
        public static int sbc_page_number_text = 0x7f070018;
        public static int sbc_snippet_text = 0x7f070019;
        public static int share_text = 0x7f07001a;
        public static int status_text = 0x7f07001b;
        public static int transparent = 0x7f07001c;
        public static int viewfinder_frame = 0x7f07001d;
        public static int viewfinder_laser = 0x7f07001e;
        public static int viewfinder_mask = 0x7f07001f;
    }

    public static final class dimen {
        public static int tab_icon_size = 0x7f0b0001;
        public static int progress_bar_size = 0x7f0b0002;
        public static int text_size_list = 0x7f0b0000;
        public static int arrow_margin = 0x7f0b0003;
        public static int small_title_size = 0x7f0b0004;
        public static int text_size = 0x7f0b0005;
        public static int btn_margin_top = 0x7f0b0006;
        public static int page_padding_qr_code = 0x7f0b0007;
        public static int btn_padding = 0x7f0b0008;
        public static int view_or_margin = 0x7f0b0009;
        public static int btn_code_size = 0x7f0b000b;
        public static int hint_size = 0x7f0b000a;
        public static int hint_padding = 0x7f0b000c;
        public static int btn_ok_margin = 0x7f0b000d;
        public static int text_size_link = 0x7f0b000e;
        public static int text_size_scan_label = 0x7f0b000f;
        public static int text_size_scan_info = 0x7f0b0010;
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f020048;
    }

    public static final class id {
        public static int auto_focus = 0x7f080005;
        public static int decode = 0x7f080006;
        public static int decode_failed = 0x7f080007;
        public static int decode_succeeded = 0x7f080008;
        public static int launch_product_query = 0x7f080009;
        public static int quit = 0x7f08000a;
        public static int restart_preview = 0x7f08000b;
        public static int return_scan_result = 0x7f08000c;
        public static int search_book_contents_failed = 0x7f08000d;
        public static int search_book_contents_succeeded = 0x7f08000e;
        public static int preview_view = 0x7f08001b;
        public static int viewfinder_view = 0x7f08001c;
    }

    public static final class layout {
        public static int ac_capture = 0x7f030001;
    }

    public static final class raw {
        public static int beep = 0x7f060000;
    }

    public static final class string {
        public static int scan_label_a = 0x7f09001a;
        public static int scan_label_b = 0x7f09001b;
    }
}
