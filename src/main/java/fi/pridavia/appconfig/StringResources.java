/*
 * Gathers string ids as static int fields. The abc_ group copies the R.string value of the same
 * name. The rest are blank finals given literal values in the static block, so they are not
 * compile-time constants and do not follow changes to R. Several names match fields of IdResources
 * but hold string ids, not view ids.
 */
package fi.pridavia.appconfig;

public final class StringResources {
	public static final int abc_action_mode_done = R.string.abc_action_mode_done;
	public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
	public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
	public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
	public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
	public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
	public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
	public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
	public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
	public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
	public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
	public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;

	/**
	 * Java requires each of these to be assigned exactly once in the static block below. A field
	 * added here without an assignment there will not compile.
	 */
	public static final int program_name;
	public static final int no_data;
	public static final int system_defaults;
	public static final int auto;
	public static final int manual;
	public static final int never;
	public static final int on;
	public static final int off;
	public static final int brightness;
	public static final int orientation;
	public static final int timeout;
	public static final int volume;
	public static final int data;
	public static final int wifi;
	public static final int bluetooth;
	public static final int minutes;
	public static final int seconds;
	public static final int sensor;
	public static final int portrait;
	public static final int portrait_reversed;
	public static final int landscape;
	public static final int landscape_reversed;
	public static final int sensor_full;
	public static final int sensor_portrait;
	public static final int sensor_landscape;
	public static final int show_enabled;
	public static final int show_all;
	public static final int stop_service;
	public static final int start_service;
	public static final int change_settings;
	public static final int clear_settings;
	public static final int live_preview_on;
	public static final int live_preview_off;
	public static final int search;
	public static final int lock_screen;
	public static final int change_defaults;
	public static final int open;
	public static final int locale;
	public static final int locale_alt;
	public static final int request_permissions;
	public static final int changing_language;
	public static final int location;
	public static final int networks;
	public static final int gps;
	public static final int gps_nets;
	public static final int screen_off_notification;

	static {
		// The literals cover 2131099693 through 2131099738, one per field with none repeated: 46
		// fields, 46 values.
		program_name = 2131099693;
		no_data = 2131099694;
		system_defaults = 2131099695;
		auto = 2131099696;
		manual = 2131099697;
		never = 2131099698;
		on = 2131099699;
		off = 2131099700;
		brightness = 2131099701;
		orientation = 2131099702;
		timeout = 2131099703;
		volume = 2131099704;
		data = 2131099705;
		wifi = 2131099706;
		bluetooth = 2131099707;
		minutes = 2131099708;
		seconds = 2131099709;
		sensor = 2131099710;
		portrait = 2131099711;
		// portrait_reversed gets 2131099713 and landscape 2131099712, so written order and value
		// order differ here. Keep each name paired with its own literal when editing.
		portrait_reversed = 2131099713;
		landscape = 2131099712;
		landscape_reversed = 2131099714;
		sensor_full = 2131099715;
		sensor_portrait = 2131099716;
		sensor_landscape = 2131099717;
		show_enabled = 2131099718;
		show_all = 2131099719;
		stop_service = 2131099720;
		start_service = 2131099721;
		change_settings = 2131099722;
		clear_settings = 2131099723;
		live_preview_on = 2131099724;
		live_preview_off = 2131099725;
		// search here is the string id 2131099726, while IdResources.search is the view id
		// 2131230860. Passing one where the other is expected refers to a different resource.
		search = 2131099726;
		lock_screen = 2131099727;
		change_defaults = 2131099728;
		open = 2131099729;
		locale = 2131099730;
		locale_alt = 2131099731;
		// Again out of order: request_permissions is 2131099733 and changing_language 2131099732.
		request_permissions = 2131099733;
		changing_language = 2131099732;
		location = 2131099734;
		networks = 2131099735;
		gps = 2131099736;
		gps_nets = 2131099737;
		screen_off_notification = 2131099738;
	}
}
