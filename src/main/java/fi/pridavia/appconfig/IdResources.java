/*
 * Gathers view ids as static int fields. The first group copies the R.id value of the same name.
 * The second is declared blank and given literal values in the static block, so those fields are
 * not compile-time constants and cannot serve as switch case labels. The literals are not read
 * from R, so regenerating resources leaves them unchanged.
 */
package fi.pridavia.appconfig;

public final class IdResources 
{
	/**
	 * These copies take whatever R.id holds for each name when the app is built, so they follow
	 * the generated ids.
	 */
	public static final int action_bar = R.id.action_bar;
	public static final int action_bar_activity_content = R.id.action_bar_activity_content;
	public static final int action_menu_divider = R.id.action_menu_divider;
	public static final int action_menu_presenter = R.id.action_menu_presenter;
	public static final int always = R.id.always;
	public static final int beginning = R.id.beginning;
	public static final int checkbox = R.id.checkbox;
	public static final int collapseActionView = R.id.collapseActionView;
	public static final int default_activity_button = R.id.default_activity_button;
	public static final int dialog = R.id.dialog;
	public static final int disableHome = R.id.disableHome;
	public static final int dropdown = R.id.dropdown;
	public static final int end = R.id.end;
	public static final int home = R.id.home;
	public static final int homeAsUp = R.id.homeAsUp;
	public static final int ifRoom = R.id.ifRoom;
	public static final int image = R.id.image;
	public static final int listMode = R.id.listMode;
	public static final int list_item = R.id.list_item;
	public static final int middle = R.id.middle;
	public static final int never = R.id.never;
	public static final int none = R.id.none;
	public static final int normal = R.id.normal;
	public static final int progress_circular = R.id.progress_circular;
	public static final int progress_horizontal = R.id.progress_horizontal;
	public static final int radio = R.id.radio;
	public static final int shortcut = R.id.shortcut;
	public static final int showCustom = R.id.showCustom;
	public static final int showHome = R.id.showHome;
	public static final int showTitle = R.id.showTitle;
	public static final int split_action_bar = R.id.split_action_bar;
	public static final int tabMode = R.id.tabMode;
	public static final int useLogo = R.id.useLogo;
	public static final int withText = R.id.withText;
	public static final int action_bar_root = R.id.action_bar_root;
	public static final int action_bar_container = R.id.action_bar_container;
	public static final int action_bar_subtitle = R.id.action_bar_subtitle;
	public static final int action_bar_overlay_layout = R.id.action_bar_overlay_layout;
	public static final int action_context_bar = R.id.action_context_bar;
	public static final int action_bar_title = R.id.action_bar_title;
	public static final int up = R.id.up;
	public static final int top_action_bar = R.id.top_action_bar;
	public static final int action_mode_close_button = R.id.action_mode_close_button;
	public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
	public static final int expand_activities_button = R.id.expand_activities_button;
	public static final int icon = R.id.icon;
	public static final int title = R.id.title;
	public static final int expanded_menu = R.id.expanded_menu;
	public static final int edit_query = R.id.edit_query;
	public static final int search_bar = R.id.search_bar;
	public static final int search_edit_frame = R.id.search_edit_frame;
	public static final int search_badge = R.id.search_badge;
	public static final int search_button = R.id.search_button;
	public static final int search_mag_icon = R.id.search_mag_icon;
	public static final int search_plate = R.id.search_plate;
	public static final int search_src_text = R.id.search_src_text;
	public static final int search_close_btn = R.id.search_close_btn;
	public static final int submit_area = R.id.submit_area;
	public static final int search_go_btn = R.id.search_go_btn;
	public static final int search_voice_btn = R.id.search_voice_btn;

	/**
	 * Blank finals: Java requires each to be assigned exactly once in the static block, so a field
	 * added here without a matching assignment below fails to compile, as does a second
	 * assignment. This list_fragment is a view id and differs from LayoutResources.list_fragment,
	 * which is 2131623938.
	 */
	public static final int list_fragment;
	public static final int current_section;
	public static final int sections_bar;
	public static final int settings_container;
	public static final int app_row;
	public static final int notif_brightness_image;
	public static final int notif_orientation_image;
	public static final int notif_timeout_image;
	public static final int notif_volume_image;
	public static final int notif_data_image;
	public static final int notif_wifi_image;
	public static final int notif_bluetooth_image;
	public static final int notif_location_image;
	public static final int notif_locale_text;
	public static final int app_settings_scroll;
	public static final int brightness_toggle;
	public static final int brightness_layout;
	public static final int brightness_value;
	public static final int brightness_auto_toggle;
	public static final int brightness_switcher;
	public static final int brightness_slider;
	public static final int brightness_auto_slider;
	public static final int orientation_toggle;
	public static final int orientation_spinner;
	public static final int timeout_toggle;
	public static final int timeout_group;
	public static final int timeout_manual;
	public static final int timeout_minutes;
	public static final int timeout_never;
	public static final int timeout_layout;
	public static final int timeout_seconds;
	public static final int volume_toggle;
	public static final int volume_value;
	public static final int volume_slider;
	public static final int data_toggle;
	public static final int data_group;
	public static final int data_on;
	public static final int data_off;
	public static final int data_div;
	public static final int wifi_toggle;
	public static final int wifi_group;
	public static final int wifi_on;
	public static final int wifi_off;
	public static final int wifi_div;
	public static final int bluetooth_toggle;
	public static final int bluetooth_group;
	public static final int bluetooth_on;
	public static final int bluetooth_off;
	public static final int bluetooth_div;
	public static final int location_toggle;
	public static final int location_spinner;
	public static final int location_div;
	public static final int locale_toggle;
	public static final int locale_spinner;
	public static final int locale_alt_check;
	public static final int locale_div;
	/**
	 * These names, like search and show_all below, also appear in StringResources with different
	 * values. For example, search is 2131230860 here and 2131099726 there, so the class prefix
	 * decides which kind of id is passed.
	 */
	public static final int start_service;
	public static final int stop_service;
	public static final int request_permissions;
	public static final int search;
	public static final int show_all;
	public static final int show_enabled;
	public static final int clear_settings;
	public static final int launch_app;
	
	
	/**
	 * Runs once, on first use of the class, after the R.id copies above, since static initializers
	 * run in textual order.
	 */
	static
	{
		// The literals run from 2131230799 to 2131230857 and from 2131230860 to 2131230864 with no
		// value repeated, so each field names a distinct id, and 2131230858 and 2131230859 are
		// unused. Written order does not follow value order: list_fragment gets 2131230802 while
		// settings_container gets 2131230799.
		list_fragment = 2131230802;
		current_section = 2131230801;
		sections_bar = 2131230800;
		settings_container = 2131230799;
		app_row = 2131230803;
		notif_brightness_image = 2131230804;
		notif_orientation_image = 2131230805;
		notif_timeout_image = 2131230806;
		notif_volume_image = 2131230807;
		notif_data_image = 2131230808;
		notif_wifi_image = 2131230809;
		notif_bluetooth_image = 2131230810;
		notif_location_image = 2131230811;
		notif_locale_text = 2131230812;
		app_settings_scroll = 2131230813;
		brightness_toggle = 2131230814;
		// brightness_layout is 2131230816 and brightness_value 2131230815, the reverse of the
		// order they are written in.
		brightness_layout = 2131230816;
		brightness_value = 2131230815;
		brightness_auto_toggle = 2131230817;
		brightness_switcher = 2131230818;
		brightness_slider = 2131230819;
		brightness_auto_slider = 2131230820;
		orientation_toggle = 2131230821;
		orientation_spinner = 2131230822;
		timeout_toggle = 2131230823;
		timeout_group = 2131230824;
		timeout_manual = 2131230825;
		timeout_minutes = 2131230826;
		timeout_never = 2131230827;
		timeout_layout = 2131230828;
		timeout_seconds = 2131230829;
		volume_toggle = 2131230830;
		volume_value = 2131230831;
		volume_slider = 2131230832;
		data_toggle = 2131230833;
		data_group = 2131230834;
		data_on = 2131230835;
		data_off = 2131230836;
		data_div = 2131230837;
		wifi_toggle = 2131230838;
		wifi_group = 2131230839;
		wifi_on = 2131230840;
		wifi_off = 2131230841;
		wifi_div = 2131230842;
		bluetooth_toggle = 2131230843;
		bluetooth_group = 2131230844;
		bluetooth_on = 2131230845;
		bluetooth_off = 2131230846;
		bluetooth_div = 2131230847;
		location_toggle = 2131230848;
		location_spinner = 2131230849;
		location_div = 2131230850;
		locale_toggle = 2131230851;
		locale_spinner = 2131230852;
		locale_alt_check = 2131230853;
		locale_div = 2131230854;
		start_service = 2131230855;
		stop_service = 2131230856;
		request_permissions = 2131230857;
		// search through launch_app take 2131230860 to 2131230864. launch_app gets 2131230863 and
		// clear_settings 2131230864, so the last two are also swapped relative to their written
		// order.
		search = 2131230860;
		show_all = 2131230861;
		show_enabled = 2131230862;
		clear_settings = 2131230864;
		launch_app = 2131230863;
	}
}
