/*
 * Binds each public static String field, when the class loads, to the entry of the same name in
 * the properties bundle named by BUNDLE_NAME, through Eclipse NLS. The view's labels, action texts
 * and menu entries are read from these fields; the view's test finds actions by them and compares
 * cell text against them.
 */
package com.vd.cc.eclipse.plugin.config.tp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Resolved as a bundle base name, so the entries live in messages.properties beside this
     * class, plus any locale variants.
     */
    private static final String BUNDLE_NAME = "com.vd.cc.eclipse.plugin.config.tp.messages"; //$NON-NLS-1$
    /**
     * Fields are matched to keys by exact name, so renaming a field needs the same rename in every
     * properties file, or the field no longer gets its text.
     */
    public static String ProjectConfigurationView_0;
    public static String ProjectConfigurationView_1;
    public static String ProjectConfigurationView_2;
    public static String ProjectConfigurationView_3;
    public static String ProjectConfigurationView_4;
    public static String ProjectConfigurationView_5;
    public static String ProjectConfigurationView_6;
    public static String ProjectConfigurationView_7;
    public static String ProjectConfigurationView_8;
    public static String ProjectConfigurationView_9;
    public static String ProjectConfigurationView_10;
    public static String ProjectConfigurationView_11;
    public static String ProjectConfigurationView_12;
    public static String ProjectConfigurationView_13;
    public static String ProjectConfigurationView_14;
    public static String ProjectConfigurationView_16;
    public static String ProjectConfigurationView_17;
    public static String ProjectConfigurationView_18;
    public static String ProjectConfigurationView_19;
    public static String ProjectConfigurationView_20;
    public static String ProjectConfigurationView_21;
    public static String ProjectConfigurationView_22;
    public static String ProjectConfigurationView_23;
    public static String ProjectConfigurationView_24;
    public static String ProjectConfigurationView_26;
    public static String ProjectConfigurationView_27;
    public static String ProjectConfigurationView_28;
    public static String ProjectConfigurationView_29;
    public static String ProjectConfigurationView_30;
    public static String ProjectConfigurationView_31;
    public static String ProjectConfigurationView_32;
    public static String ProjectConfigurationView_33;
    public static String ProjectConfigurationView_34;
    static {
        // Runs once, before any field is read, and fills all the fields at once.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Holds only static fields, so no instance is needed.
     */
    private Messages() {
    }
}
