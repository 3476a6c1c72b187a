/*
 * Holds help constants: the list and guide indexes, and the string resource ids for the help list
 * titles and the caretaker guide pages.
 */
package com.lge.band.help;

import com.lge.band.R;

public final class HelpSource {

    public static final int KIZON_ADD = 0;
    public static final int KIZON_CHANGE_NAME_PHOTO = 1;
    public static final int KIZON_SETTING_ASYNC = 2;

    /**
     * These values 0 to 3 equal list positions in HelpListFragment, which passes the position on
     * as the guide index.
     */
    public static final int CARETAKER_REGISTER = 0;
    public static final int CARETAKER_CHANGE_REGISTER_CODE = 1;
    public static final int CARETAKER_CHANGE_ORDER = 2;
    public static final int CARETAKER_RE_REGISTER = 3;

    public static final int[] TITLES = { R.string.help_agreement,
            R.string.help_location, R.string.help_connection, R.string.help_setting };

    public static final int[] TITLES_GLOBAL = { R.string.sso_terms_of_service,
        R.string.help_location, R.string.help_connection, R.string.help_setting };


    /**
     * Same ids, in the same order, as the page titles in CareTakerGuideAdapter.
     */
    public static final int[] DESCRIPTION = { R.string.register_care_taker,
            R.string.help_change_register_code, R.string.help_change_order, R.string.change_caretaker };
}
