package androidx.core;

public final class R {

    public static final class attr {
        public static final int alpha = 0x7f020029;
        public static final int font = 0x7f020082;
        public static final int fontProviderAuthority = 0x7f020084;
        public static final int fontProviderCerts = 0x7f020085;
        public static final int fontProviderFetchStrategy = 0x7f020086;
        public static final int fontProviderFetchTimeout = 0x7f020087;
        public static final int fontProviderPackage = 0x7f020088;
        public static final int fontProviderQuery = 0x7f020089;
        public static final int fontStyle = 0x7f02008a;
        public static final int fontVariationSettings = 0x7f02008b;
        public static final int fontWeight = 0x7f02008c;
        public static final int ttcIndex = 0x7f020159;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f040043;
        public static final int notification_icon_bg_color = 0x7f040044;
        public static final int ripple_material_light = 0x7f04004f;
        public static final int secondary_text_default_material_light = 0x7f040051;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f05004b;
        public static final int compat_button_inset_vertical_material = 0x7f05004c;
        public static final int compat_button_padding_horizontal_material = 0x7f05004d;
        public static final int compat_button_padding_vertical_material = 0x7f05004e;
        public static final int compat_control_corner_material = 0x7f05004f;
        public static final int compat_notification_large_icon_max_height = 0x7f050050;
        public static final int compat_notification_large_icon_max_width = 0x7f050051;
        public static final int notification_action_icon_size = 0x7f05005d;
        public static final int notification_action_text_size = 0x7f05005e;
        public static final int notification_big_circle_margin = 0x7f05005f;
        public static final int notification_content_margin_start = 0x7f050060;
        public static final int notification_large_icon_height = 0x7f050061;
        public static final int notification_large_icon_width = 0x7f050062;
        public static final int notification_main_column_padding_top = 0x7f050063;
        public static final int notification_media_narrow_margin = 0x7f050064;
        public static final int notification_right_icon_size = 0x7f050065;
        public static final int notification_right_side_padding_top = 0x7f050066;
        public static final int notification_small_icon_background_padding = 0x7f050067;
        public static final int notification_small_icon_size_as_large = 0x7f050068;
        public static final int notification_subtext_size = 0x7f050069;
        public static final int notification_top_pad = 0x7f05006a;
        public static final int notification_top_pad_large_text = 0x7f05006b;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f060076;
        public static final int notification_bg = 0x7f060077;
        public static final int notification_bg_low = 0x7f060078;
        public static final int notification_bg_low_normal = 0x7f060079;
        public static final int notification_bg_low_pressed = 0x7f06007a;
        public static final int notification_bg_normal = 0x7f06007b;
        public static final int notification_bg_normal_pressed = 0x7f06007c;
        public static final int notification_icon_background = 0x7f06007d;
        public static final int notification_template_icon_bg = 0x7f06007e;
        public static final int notification_template_icon_low_bg = 0x7f06007f;
        public static final int notification_tile_bg = 0x7f060080;
        public static final int notify_panel_notification_icon_bg = 0x7f060081;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 0x7f07000e;
        public static final int action_divider = 0x7f070010;
        public static final int action_image = 0x7f070011;
        public static final int action_text = 0x7f070017;
        public static final int actions = 0x7f070018;
        public static final int async = 0x7f07001e;
        public static final int blocking = 0x7f070021;
        public static final int chronometer = 0x7f07002a;
        public static final int forever = 0x7f07005d;
        public static final int icon = 0x7f070063;
        public static final int icon_group = 0x7f070064;
        public static final int info = 0x7f070067;
        public static final int italic = 0x7f070069;
        public static final int line1 = 0x7f07006b;
        public static final int line3 = 0x7f07006c;
        public static final int normal = 0x7f070077;
        public static final int notification_background = 0x7f070078;
        public static final int notification_main_column = 0x7f070079;
        public static final int notification_main_column_container = 0x7f07007a;
        public static final int right_icon = 0x7f070087;
        public static final int right_side = 0x7f070088;
        public static final int tag_transition_group = 0x7f0700ab;
        public static final int tag_unhandled_key_event_manager = 0x7f0700ac;
        public static final int tag_unhandled_key_listeners = 0x7f0700ad;
        public static final int text = 0x7f0700ae;
        public static final int text2 = 0x7f0700af;
        public static final int time = 0x7f0700b3;
        public static final int title = 0x7f0700b4;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f080004;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f090025;
        public static final int notification_action_tombstone = 0x7f090026;
        public static final int notification_template_custom_big = 0x7f09002d;
        public static final int notification_template_icon_group = 0x7f09002e;
        public static final int notification_template_part_chronometer = 0x7f090032;
        public static final int notification_template_part_time = 0x7f090033;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0b0055;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0c00f5;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00f6;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00f8;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00fb;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00fd;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0166;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c0167;

        private style() {
        }
    }

    public static final class styleable {
        /** This symbol is the offset where the {@code alpha} attribute's value can be found in the {@link #ColorStateListItem}
          array.
         */
        public static final int ColorStateListItem_alpha = 2;
        /** This symbol is the offset where the {@code android:alpha} attribute's value can be found in the {@link #ColorStateListItem}
          array.
         */
        public static final int ColorStateListItem_android_alpha = 1;
        /** This symbol is the offset where the {@code android:color} attribute's value can be found in the {@link #ColorStateListItem}
          array.
         */
        public static final int ColorStateListItem_android_color = 0;
        /** This symbol is the offset where the {@code android:font} attribute's value can be found in the {@link #FontFamilyFont}
          array.
         */
        public static final int FontFamilyFont_android_font = 0;
        /** This symbol is the offset where the {@code android:fontStyle} attribute's value can be found in the {@link
		  #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /** This symbol is the offset where the {@code android:fontVariationSettings} attribute's value can be found in
		  the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        /** This symbol is the offset where the {@code android:fontWeight} attribute's value can be found in the {@link
		  #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /** This symbol is the offset where the {@code android:ttcIndex} attribute's value can be found in the {@link #FontFamilyFont}
          array.
         */
        public static final int FontFamilyFont_android_ttcIndex = 3;
        /** This symbol is the offset where the {@code font} attribute's value can be found in the {@link #FontFamilyFont}
          array.
         */
        public static final int FontFamilyFont_font = 5;
        /** This symbol is the offset where the {@code fontStyle} attribute's value can be found in the {@link #FontFamilyFont}
          array.
         */
        public static final int FontFamilyFont_fontStyle = 6;
        /** This symbol is the offset where the {@code fontVariationSettings} attribute's value can be found in the {@link
		  #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_fontVariationSettings = 7;
        /** This symbol is the offset where the {@code fontWeight} attribute's value can be found in the {@link #FontFamilyFont}
          array.
         */
        public static final int FontFamilyFont_fontWeight = 8;
        /** This symbol is the offset where the {@code ttcIndex} attribute's value can be found in the {@link #FontFamilyFont}
          array.
         */
        public static final int FontFamilyFont_ttcIndex = 9;
        /** This symbol is the offset where the {@code fontProviderAuthority} attribute's value can be found in the {@link
		  #FontFamily} array.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /** This symbol is the offset where the {@code fontProviderCerts} attribute's value can be found in the {@link
		  #FontFamily} array.
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /** This symbol is the offset where the {@code fontProviderFetchStrategy} attribute's value can be found in the
		  {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /** This symbol is the offset where the {@code fontProviderFetchTimeout} attribute's value can be found in the
		  {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /** This symbol is the offset where the {@code fontProviderPackage} attribute's value can be found in the {@link
		  #FontFamily} array.
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /** This symbol is the offset where the {@code fontProviderQuery} attribute's value can be found in the {@link #FontFamily}
          array.
         */
        public static final int FontFamily_fontProviderQuery = 5;
        /** This symbol is the offset where the {@code android:color} attribute's value can be found in the {@link #GradientColorItem}
          array.
         */
        public static final int GradientColorItem_android_color = 0;
        /** This symbol is the offset where the {@code android:offset} attribute's value can be found in the {@link #GradientColorItem}
          array.
         */
        public static final int GradientColorItem_android_offset = 1;
        /** This symbol is the offset where the {@code android:centerColor} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_centerColor = 7;
        /** This symbol is the offset where the {@code android:centerX} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_centerX = 3;
        /** This symbol is the offset where the {@code android:centerY} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_centerY = 4;
        /** This symbol is the offset where the {@code android:endColor} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_endColor = 1;
        /** This symbol is the offset where the {@code android:endX} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_endX = 10;
        /** This symbol is the offset where the {@code android:endY} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_endY = 11;
        /** This symbol is the offset where the {@code android:gradientRadius} attribute's value can be found in the {@link
		  #GradientColor} array.
         */
        public static final int GradientColor_android_gradientRadius = 5;
        /** This symbol is the offset where the {@code android:startColor} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_startColor = 0;
        /** This symbol is the offset where the {@code android:startX} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_startX = 8;
        /** This symbol is the offset where the {@code android:startY} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_startY = 9;
        /** This symbol is the offset where the {@code android:tileMode} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_tileMode = 6;
        /** This symbol is the offset where the {@code android:type} attribute's value can be found in the {@link #GradientColor}
          array.
         */
        public static final int GradientColor_android_type = 2;
        /**
           Attributes that can be used with a ColorStateListItem.
           @see #ColorStateListItem_alpha
           @see #ColorStateListItem_android_alpha
           @see #ColorStateListItem_android_color
         */
        public static final int[] ColorStateListItem = {
            0x010101a5, 0x0101031f, 0x7f020029
        };
        /**
           Attributes that can be used with a FontFamily.
           @see #FontFamily_fontProviderAuthority
           @see #FontFamily_fontProviderCerts
           @see #FontFamily_fontProviderFetchStrategy
           @see #FontFamily_fontProviderFetchTimeout
           @see #FontFamily_fontProviderPackage
           @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = {
            0x7f020084, 0x7f020085, 0x7f020086, 0x7f020087,
            0x7f020088, 0x7f020089
        };
        /**
           Attributes that can be used with a FontFamilyFont.
           @see #FontFamilyFont_android_font
           @see #FontFamilyFont_android_fontStyle
           @see #FontFamilyFont_android_fontVariationSettings
           @see #FontFamilyFont_android_fontWeight
           @see #FontFamilyFont_android_ttcIndex
           @see #FontFamilyFont_font
           @see #FontFamilyFont_fontStyle
           @see #FontFamilyFont_fontVariationSettings
           @see #FontFamilyFont_fontWeight
           @see #FontFamilyFont_ttcIndex
         */
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f020082, 0x7f02008a, 0x7f02008b,
            0x7f02008c, 0x7f020159
        };
        /**
           Attributes that can be used with a GradientColor.
           @see #GradientColor_android_centerColor
           @see #GradientColor_android_centerX
           @see #GradientColor_android_centerY
           @see #GradientColor_android_endColor
           @see #GradientColor_android_endX
           @see #GradientColor_android_endY
           @see #GradientColor_android_gradientRadius
           @see #GradientColor_android_startColor
           @see #GradientColor_android_startX
           @see #GradientColor_android_startY
           @see #GradientColor_android_tileMode
           @see #GradientColor_android_type
         */
        public static final int[] GradientColor = {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
            0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        /**
           Attributes that can be used with a GradientColorItem.
           @see #GradientColorItem_android_color
           @see #GradientColorItem_android_offset
         */
        public static final int[] GradientColorItem = {
            0x010101a5, 0x01010514
        };

        private styleable() {
        }
    }

    private R() {
    }
}
