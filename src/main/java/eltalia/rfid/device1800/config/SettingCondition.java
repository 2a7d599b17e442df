package eltalia.rfid.device1800.config;

/**
 * The setting-table requests: load the factory or the user defaults, or save the user defaults.
 */
enum SettingCondition {
    LOAD_FACTORY_DEFAULT,
    LOAD_USER_DEFAULT,
    SAVE_USER_DEFAULT
}
