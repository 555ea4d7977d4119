/*
 * Creates the plugin's YAML files from bundled defaults, loads them, reads typed values with error
 * reporting, and fills the static fields imported from CacheConf. createConf makes sure a file
 * exists, getConf loads it, and the private getValue backs every typed getter. Every failed lookup
 * clears the shared checkValue flag, and the getters keep going after a failure, so each bad key
 * gets reported. checkValidConf runs this chain in a fixed order: antivpn.yml first, then the
 * locale file whose name comes from antivpn.yml, then customkick.yml. Its result depends on both
 * the file steps and that flag.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import static mc.chronantivpn.hu.createconf.CacheConf.*;
import static mc.chronantivpn.hu.createconf.FilterList.filterList;
import static mc.chronantivpn.hu.utils.ColorUtils.getTranslateAlternateColorCodes;
import static mc.chronantivpn.hu.utils.ConsoleUtils.sendError;
import static mc.chronantivpn.hu.utils.ConsoleUtils.sendInfo;
import static org.bukkit.configuration.file.YamlConfiguration.loadConfiguration;

/**
 * One instance holds the checkValue flag, so failures from earlier lookups carry over into every
 * later checkValidConf call on the same instance.
 */
public class CreateConf {
    private final Main main;
    /**
     * Base folder for every relative filePath passed to createConf, saveConf and getConf.
     */
    private final File datafolder;
    /**
     * Class used only to find the bundled default files through getResourceAsStream when cloning.
     */
    private final Class<?> clazz;
    /**
     * Used only by isCord to find spigot.yml under the world container.
     */
    private final Server server;
    private final RandomUtils randomUtils;

    public CreateConf(Main main) {
        this.main = main;

        // Each final field is assigned inside the condition, and short-circuit evaluation stops at
        // the first null. The method then shuts down and throws, so no instance is ever returned
        // with a null field. The throw also satisfies Java's definite-assignment rule for the
        // final fields on the failing path.
        if (main == null || (clazz = main.CLASS) == null || (server = main.SERVER) == null || (datafolder = main.DATA_FOLDER) == null || (randomUtils = main.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CreateConf class failed to load!");
        }
    }

    /**
     * Creates a configuration file for the plugin based on the provided parameters.
     *
     * @param file       The File object representing the configuration file. If null and filePath is provided,
     *                   the file will be created based on the filePath and the default datafolder.
     * @param filePath   The file path of the configuration file, relative to the datafolder. Also used as the
     *                   resource path of the bundled default file when cloning.
     * @param checkClone A boolean flag indicating whether to fill a newly created file with the bundled default file.
     * @return true if the configuration file already exists or is successfully created or cloned; false otherwise.
     */
    public boolean createConf(File file, String filePath, boolean checkClone) {
        // Three argument cases. If both are null, nothing can be located. If a file is given
        // without a path while cloning is requested, there is no resource path to clone from. If
        // only a path is given, it is resolved under datafolder; for example "/antivpn.yml"
        // becomes datafolder/antivpn.yml.
        if (file == null && filePath == null) {
            randomUtils.sendError("&cError! &eFailed to create file!", new NullPointerException("The first 'file' and the second 'filePath' fields cannot be null!"), true);
            return false;
        } else if (file != null && filePath == null && checkClone) {
            randomUtils.sendError("&cError! &eFailed to create file!", new IllegalArgumentException("The 'checkClone' boolean cannot be set to 'true'!"), true);
            return false;
        } else if (file == null) {
            file = new File(datafolder, filePath);
        }

        String fileAllPath = file.getPath();
        // Parent folders are created first because createNewFile does not create missing
        // directories.
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            if (!fileParent.mkdirs()) {
                randomUtils.sendError("&cError! &eFailed to create folder: &5" + fileParent.getPath(), null, true);
                return false;
            }

            sendInfo("&3Info! &fCreated folder: &b" + fileParent.getPath());
        }

        // An existing file is left untouched and reported as success at the end, so defaults never
        // overwrite a user's edits.
        if (!file.exists()) {
            try {
                // createNewFile returns false when the file appeared between the exists check and
                // this call; that case is treated as a failure.
                if (!file.createNewFile()) {
                    randomUtils.sendError("&cError! &eFailed to create file: &5" + fileAllPath, null, true);
                    return false;
                }

                if (!checkClone) {
                    sendInfo("&3Info! &fCreated file: &b" + fileAllPath);
                    return true;
                }

                // The same filePath string serves as a classpath resource name here. A leading "/"
                // makes Class.getResourceAsStream look from the classpath root instead of from the
                // class's package.
                try (InputStream cloned = clazz.getResourceAsStream(filePath)) {
                    if (cloned != null) {
                        // REPLACE_EXISTING is required because createNewFile has just made an
                        // empty file at this path; without it Files.copy would throw
                        // FileAlreadyExistsException.
                        Files.copy(cloned, file.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                        sendInfo("&3Info! &fCreated file: &b" + fileAllPath);
                    } else {
                        // The empty file is removed so that the next run tries cloning again,
                        // instead of finding an existing file and returning true at the end.
                        file.delete();
                        randomUtils.sendError("&cError! &eDefault file not found or empty: &5" + fileAllPath, null, true);
                        return false;
                    }
                } catch (IOException ex) {
                    // Same cleanup for a failed copy, so a half-written file does not count as an
                    // existing configuration later.
                    file.delete();
                    randomUtils.sendError("&cError! &eFailed to clone default file: &5" + fileAllPath, ex, true);
                    return false;
                }
            } catch (IOException ex) {
                // Reached when createNewFile itself throws, for example when the folder is not
                // writable. Nothing needs deleting because no file was made.
                randomUtils.sendError("&cError! &eFailed to create file: &5" + fileAllPath, ex, true);
                return false;
            }
        }

        return true;
    }

    /**
     * Saves the provided FileConfiguration object to a configuration file.
     *
     * @param filePath The file path where the configuration should be saved, relative to the datafolder.
     * @param conf     The FileConfiguration object representing the configuration to be saved.
     * @return true if the configuration is successfully saved; false otherwise.
     */
    public boolean saveConf(String filePath, FileConfiguration conf) {
        // The path is resolved the same way as in getConf, so a path written here can be read back
        // with the same string.
        File file = new File(datafolder, filePath);
        try {
            conf.save(file);
            return true;
        } catch (IOException ex) {
            randomUtils.sendError("&cError! &eThe file cannot be saved: &5" + file.getPath(), ex, true);
            return false;
        }
    }

    /**
     * Loads and returns the configuration from a file with the given file path.
     *
     * @param filePath The file path of the configuration file, relative to the datafolder.
     * @return The FileConfiguration object representing the loaded configuration, or null if the file doesn't exist or failed to load.
     */
    public FileConfiguration getConf(String filePath) {
        // Nothing is created here, so callers run createConf first; checkValidConf always pairs
        // the two calls in that order.
        File file = new File(datafolder, filePath);
        String fileAllPath = file.getPath();
        if (!file.exists()) {
            randomUtils.sendError("&cError! &cFile does not exist: &5" + fileAllPath, null, true);
            return null;
        }

        FileConfiguration conf = loadConfiguration(file);
        // Any null result is logged, but it is still returned, so callers must check for null
        // themselves.
        if (conf == null) {
            randomUtils.sendError("&cError! &cFailed to load the file: &5" + fileAllPath, null, true);
        }

        return conf;
    }

    /**
     * Starts true and is only ever set to false, by getValue; nothing in this class sets it back
     * to true. One missing or mistyped key therefore makes checkValue() false for the rest of this
     * instance's life.
     */
    private boolean checkValue = true;

    /**
     * Retrieves the value for a given text from the configuration section. If the text is not found or is of an incorrect type,
     * an error is logged, and the retrieval is considered as an error.
     *
     * @param <Value>      The type of the value to retrieve.
     * @param section      The ConfigurationSection from which to retrieve the value.
     * @param text         The text to retrieve the value for.
     * @param initialError The error message to log if the text is not found in the configuration.
     * @param secondError  The error message to log if the retrieved value is not of the expected type.
     * @param clazz        The class representing the expected type of the retrieved value.
     * @return The retrieved value if the text is found and is of the expected type; otherwise, null.
     */
    private <Value> Value getValue(ConfigurationSection section, String text, String initialError, String secondError, Class<Value> clazz) {
        // Text may be a dotted path into nested sections, as in "AntiPROXY.Enabled", which Bukkit
        // resolves as the key Enabled inside the AntiPROXY section.
        if (!section.isSet(text)) {
            randomUtils.sendError(initialError, null, true);
            checkValue = false;
            return null;
        }

        Object value = section.get(text);
        // The check is on the runtime type YAML produced. For example, "Max-count: 5" loads as an
        // Integer and passes getInt, while "Max-count: '5'" loads as a String, fails, and returns
        // null.
        if (!clazz.isInstance(value)) {
            randomUtils.sendError(secondError, null, true);
            checkValue = false;
            return null;
        }

        return clazz.cast(value);
    }

    /**
     * Returns the value of the checkValue boolean flag.
     *
     * @return The value of the checkValue boolean flag.
     */
    public boolean checkValue() {
        // False once any lookup on this instance has failed; checkValidConf uses it to decide its
        // result and checkError uses it to choose between logging and shutdown.
        return checkValue;
    }

    /**
     * Checks if the server is configured to use BungeeCord.
     *
     * @param defaultValue The default value to return if the 'spigot.yml' file does not exist or if an error occurs.
     * @return True if BungeeCord is enabled in the 'spigot.yml' configuration; otherwise, the defaultValue.
     */
    public boolean isCord(boolean defaultValue) {
        // spigot.yml is looked up in the server's world container rather than in the plugin's data
        // folder.
        File file = new File(server.getWorldContainer(), "spigot.yml");
        if (!file.exists()) {
            sendError("&cError! &eFile does not exist: &5" + file.getPath());
            return defaultValue;
        }

        FileConfiguration conf = loadConfiguration(file);
        if (conf == null) {
            sendError("&cError! &eConf cannot be null: &5" + file.getPath());
            return defaultValue;
        }

        // getBoolean falls back to defaultValue when the key is absent, so a spigot.yml without
        // settings.bungeecord gives the caller's default.
        return conf.getBoolean("settings.bungeecord", defaultValue);
    }

    /**
     * Returns null on failure. A later getter called with that null section throws inside getValue
     * when it calls section.isSet, and checkValidConf's catch then routes that exception to
     * checkError.
     */
    public ConfigurationSection getSection(ConfigurationSection section, String sectionName) {
        String initialError = "&cError! &eSection &5'" + sectionName + "' &enot found!";
        String secondError = "&cError! &eSection &5'" + sectionName + "' &eis not a section!";

        return getValue(section, sectionName, initialError, secondError, ConfigurationSection.class);
    }

    public String getText(ConfigurationSection section, String text) {
        String initialError = "&cError! &eText &5'" + text + "' &enot found!";
        String secondError = "&cError! &eText &5'" + text + "' &eis not a text!";

        // A missing or mistyped value reaches getTranslateAlternateColorCodes as null.
        String value = getValue(section, text, initialError, secondError, String.class);
        return getTranslateAlternateColorCodes(value);
    }

    public List<String> getTextList(ConfigurationSection section, String text) {
        String initialError = "&cError! &eTextlist &5'" + text + "' &enot found!";
        String secondError = "&cError! &eTextlist &5'" + text + "' &eis not a textlist!";

        // Only the outer type is checked here, so any YAML list passes; filterList then receives
        // the raw list together with the element type String.
        List<?> value = getValue(section, text, initialError, secondError, List.class);
        return filterList(value, String.class);
    }

    public Integer getInt(ConfigurationSection section, String text) {
        String initialError = "&cError! &eText &5'" + text + "' &enot found!";
        String secondError = "&cError! &eText &5'" + text + "' &eis not a text!";

        return getValue(section, text, initialError, secondError, Integer.class);
    }

    public List<Integer> getIntList(ConfigurationSection section, String text) {
        String initialError = "&cError! &eIntlist &5'" + text + "' &enot found!";
        String secondError = "&cError! &eIntlist &5'" + text + "' &eis not a intlist!";

        // Same two-step pattern as getTextList: the value is checked as a List first, then handed
        // to filterList with Integer as the element type.
        List<?> value = getValue(section, text, initialError, secondError, List.class);
        return filterList(value, Integer.class);
    }

    public Boolean getBoolean(ConfigurationSection section, String text) {
        String initialError = "&cError! &eBoolean &5'" + text + "' &enot found!";
        String secondError = "&cError! &eBoolean &5'" + text + "' &eis not a boolean!";

        return getValue(section, text, initialError, secondError, Boolean.class);
    }

    /**
     * Checks the validity of the AntiVPN configuration and associated data files. Loads data into cache.
     *
     * @return True if the configuration files are valid and all required values are properly set; otherwise, false.
     */
    public boolean checkValidConf() {
        // Every assignment below runs even after a lookup fails, so one pass reports all bad keys.
        // Any exception jumps straight to the catch and skips the remaining keys.
        try {
            String confPath = "/antivpn.yml";
            // createConf clones the bundled default only when the file is missing; getConf then
            // reads the copy in the data folder.
            if (!createConf(null, confPath, true)) {
                return false;
            }

            FileConfiguration file = getConf(confPath);
            if (file == null) {
                return false;
            }

            // LOCALE must be read before the locale path is built further down, which is why
            // antivpn.yml is processed first.
            LOCALE = getText(file, "Locale");
            LOCALHOST = getBoolean(file, "Localhost");

            ConfigurationSection AntiVPN = getSection(file, "AntiVPN");
            CODE = getText(AntiVPN, "Code");
            ANTIPROXY_ENABLED = getBoolean(AntiVPN, "AntiPROXY.Enabled");
            // addAll appends to collections held in CacheConf, and this method does not empty them
            // beforehand.
            ANTIPROXY_WHITELIST.addAll(getTextList(AntiVPN, "AntiPROXY.Whitelist"));
            ANTIVPN_ENABLED = getBoolean(AntiVPN, "AntiVPN.Enabled");
            ANTIVPN_WHITELIST.addAll(getTextList(AntiVPN, "AntiVPN.Whitelist"));

            ConfigurationSection Exception = getSection(file, "Exception");
            EXCEPTION.addAll(getTextList(Exception, "Addresses"));
            USERNAME_EXCEPTION.addAll(getTextList(Exception, "Usernames"));

            ConfigurationSection BlackListMode = getSection(file, "Blacklist-mode");
            AUTOMATIC = getBoolean(BlackListMode, "Automatic");
            LOCAL_IP_ADDRESS = getTextList(BlackListMode, "Local-IP-address");
            TEST_IP_ADDRESS = getTextList(BlackListMode, "Test-IP-address");
            SOCKETS = getIntList(BlackListMode, "Sockets");
            DEFAULT_SKIN = getText(BlackListMode, "Default-skin");

            ConfigurationSection ServerHostname = getSection(BlackListMode, "Server-hostname");
            HOSTNAME.addAll(getTextList(ServerHostname, "Blacklist"));
            HOSTNAME_ENABLED = getBoolean(ServerHostname, "Enabled");

            ConfigurationSection IsocodeChecker = getSection(file, "Isocode-check");
            ISOCODE_CHECK = getText(IsocodeChecker, "Mode");
            ISOCODE = getTextList(IsocodeChecker, "Isocode");

            ConfigurationSection SwitchCheck = getSection(file, "Switch-check");
            SWITCH_ADDRESS = getBoolean(SwitchCheck, "Address");
            SWITCH_ISOCODE = getBoolean(SwitchCheck, "Isocode");

            ConfigurationSection AddressLimiter = getSection(file, "Address-limiter");
            ADDRESS_LIMITER_CHECK = getBoolean(AddressLimiter, "Check");
            MAX_COUNT = getInt(AddressLimiter, "Max-count");

            // PLUGIN_DISABLED comes from the Server-shutdown section, while SERVER_SHUTDOWN comes
            // from the Run-task-error section. Keep this crosswise mapping in mind when renaming
            // keys.
            PLUGIN_DISABLED = getBoolean(getSection(file, "Server-shutdown"), "Enabled");
            SERVER_SHUTDOWN = getBoolean(getSection(file, "Run-task-error"), "Server-shutdown");

            ConfigurationSection JsonFetcher = getSection(file, "Json-fetcher");
            SET_USE_CACHES = getBoolean(JsonFetcher, "Set-use-caches");
            SET_CONNECT_TIMEOUT = getInt(JsonFetcher, "Set-connect-timeout");
            SET_READ_TIMEOUT = getInt(JsonFetcher, "Set-read-timeout");
            SEND_CONSOLE_ERROR = getBoolean(JsonFetcher, "Send-console-error");

            SET_SOCKET_TIMEOUT = getInt(getSection(file, "Socket-fetcher"), "Set-socket-timeout");

            ConfigurationSection DiscordWebhook = getSection(file, "Discord-webhook");
            URL = getText(DiscordWebhook, "Url");
            HEADER = getText(DiscordWebhook, "Header");
            FOOTER = getText(DiscordWebhook, "Footer");

            ConfigurationSection Database = getSection(file, "Database");
            DB_HOSTNAME = getText(Database, "Hostname");
            DB_PORT = getText(Database, "Port");
            DB_DATABASE = getText(Database, "Database");
            DB_USERNAME = getText(Database, "Username");
            DB_PASSWORD = getText(Database, "Password");

            // Notifications is nested inside Discord-webhook, not at the top level. Positions in
            // the array follow the order below: Reason, User, Address, Iso, Server.
            ConfigurationSection Notifications = getSection(DiscordWebhook, "Notifications");
            NOTIFICATIONS = new String[]{
                    getText(Notifications, "Reason"),
                    getText(Notifications, "User"),
                    getText(Notifications, "Address"),
                    getText(Notifications, "Iso"),
                    getText(Notifications, "Server")
            };

            ConfigurationSection Placeholder = getSection(file, "Placeholder");
            UNKNOWN = getText(Placeholder, "Unknown");
            SERVER = getText(Placeholder, "Server");
            CONSOLE = getText(Placeholder, "Console");

            // Built from LOCALE; for example, Locale "en" gives "/locale/en.yml". If that file is
            // missing from the data folder and has no bundled default, createConf fails and this
            // method returns false.
            String localePath = "/locale/" + LOCALE + ".yml";
            if (!createConf(null, localePath, true)) {
                return false;
            }

            FileConfiguration locale = getConf(localePath);
            if (locale == null) {
                return false;
            }

            FAILED_TO_RETRIEVE_UUID = getText(locale, "Failed-to-retrieve-uuid");
            NULL_ADDRESS_DETECTED = getText(locale, "Null-address-detected");
            ADDRESS_FORMAT_IS_INCORRECT = getText(locale, "Address-format-is-incorrect");
            IP_ADDRESS_IS_BLACKLISTED = getText(locale, "IP-address-is-blacklisted");
            FAILED_TO_DECEIVE_THE_ADDRESS = getText(locale, "Failed-to-deceive-the-address");
            BLOCKED_ON_THE_SERVER_ISOCODE = getText(locale, "Blocked-on-the-server-isocode");
            BLOCKED_ON_THE_SERVER_VPN = getText(locale, "Blocked-on-the-server-vpn");
            BLOCKED_ON_THE_SERVER_PROXY = getText(locale, "Blocked-on-the-server-proxy");
            IP_ADDRESS_SOCKET_IS_BLOCKED = getText(locale, "IP-address-socket-is-blocked");
            EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS = getText(locale, "Excessive-connections-detected-from-this-address");
            FAILED_TO_DECEIVE_THE_ISOCODE = getText(locale, "Failed-to-deceive-the-isocode");
            INCORRECT_USERNAME = getText(locale, "Incorrect-username");
            A_DATABASE_ERROR_OCCURRED = getText(locale, "A-database-error-occurred");
            COMMAND_DISABLED_KICK = getText(locale, "Command-disabled-kick");
            HOSTNAME_CANNOT_BE_NULL = getText(locale, "Hostname-cannot-be-null");

            HOSTNAME_IS_BLOCKED = getText(locale, "Hostname-is-blocked");
            YOU_DIDN_T_ENTER_AN_IP_ADDRESS = getText(locale, "You-didn-t-enter-an-IP-address");
            CANNOT_END_WITH_A_DOT = getText(locale, "Cannot-end-with-a-dot");
            A_NULL_IP_ADDRESS_WAS_DETECTED = getText(locale, "A-null-IP-address-was-detected");
            IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS = getText(locale, "IP-address-must-include-four-sections");
            IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN = getText(locale, "IP-addresses-can-have-values-between");
            IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES = getText(locale, "IP-addresses-must-consist-of-numerical-values");
            IP_ADDRESS_FORMAT_IS_INCORRECT = getText(locale, "IP-address-format-is-incorrect");
            INETADDRESS_NOT_FOUND = getText(locale, "InetAddress-not-found");
            THE_IP_ADDRESS_IS_BANNED = getText(locale, "The-IP-address-is-banned");
            THE_LOCAL_IP_ADDRESS_IS_BANNED = getText(locale, "The-local-IP-address-is-banned");
            THE_TEST_IP_ADDRESS_IS_BANNED = getText(locale, "The-test-IP-address-is-banned");
            NOT_LOCALHOST_IP_ADDRESS = getText(locale, "Not-localhost-IP-address");

            ADDRESS_LIMITER_NOTIFICATION = getText(locale, "Address-limiter-notification");
            ANTI_VPN_NOTIFICATION = getText(locale, "AntiVPN-notification");
            ANTI_COMMANDS_NOTIFICATION = getText(locale, "AntiCommands-notification");
            CONNECTION_UNSUCCESSFUL = getText(locale, "Connection-unsuccessful");
            YOU_CANNOT_SEND_COMMANDS_FROM_THE_CONSOLE = getText(locale, "You-cannot-send-commands-from-the-console");
            JSON_DATA_RETRIEVAL_STARTED = getText(locale, "Json-data-retrieval-started");
            SOCKET_DATA_RETRIEVAL_STARTED = getText(locale, "Socket-data-retrieval-started");
            CHECKER_HELP = getText(locale, "Checker-help");
            PLEASE_CHECK_THE_CONSOLE = getText(locale, "Please-check-the-console");
            YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND = getText(locale, "You-do-not-have-access-to-this-command");
            UUID_DATA_RETRIEVAL_STARTED = getText(locale, "Uuid-data-retrieval-started");
            ADDED_TO_THE_BLACKLIST = getText(locale, "Added-to-the-blacklist");
            ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM = getText(locale, "Added-to-the-blacklist-because-of-them");
            THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL = getText(locale, "The-retrieval-of-the-uuid-was-unsuccessful");
            USE_THIS_BEDROCK_USERNAME = getText(locale, "Use-this-Bedrock-username");
            REMOVED_TO_THE_BLACKLIST = getText(locale, "Removed-to-the-blacklist");
            REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM = getText(locale, "Removed-to-the-blacklist-because-of-them");
            USER_IS_NOT_ON_THE_BLACKLIST = getText(locale, "User-is-not-on-the-blacklist");
            YOU_ENTERED_THE_COMMAND_INCORRECTLY = getText(locale, "You-entered-the-command-incorrectly");
            USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS = getText(locale, "Username-cannot-contain-special-characters");
            USERNAME_CANNOT_BE_NULL_OR_EMPTY = getText(locale, "Username-cannot-be-null-or-empty");
            YOUR_USERNAME_SIZE_IS_INVALID = getText(locale, "Your-username-size-is-invalid");
            NO_ONE_IS_ON_THE_BLACKLIST = getText(locale, "No-one-is-on-the-blacklist");
            ON_THE_BLACKLIST = getText(locale, "On-the-blacklist");
            NO_REASON = getText(locale, "No-reason");
            USERS_NOT_ON_BLACKLIST = getText(locale, "Users-not-on-blacklist");
            THE_WINDOW_NOT_FOUND = getText(locale, "The-window-not-found");
            MENU_UNBLACKLIST_SUCCESSFULLY = getText(locale, "Menu-unblacklist-successfully");
            MENU_UNBLACKLIST_UNSUCCESSFULLY = getText(locale, "Menu-unblacklist-unsuccessfully");
            THE_SLOT_CANNOT_BE_NULL = getText(locale, "The-slot-cannot-be-null");
            THE_USERNAME_CANNOT_BE_NULL = getText(locale, "The-username-cannot-be-null");
            COMMAND_DISABLED_TEXT = getText(locale, "Command-disabled-text");
            ADDRESS_DATA_CLEARED = getText(locale, "Address-data-cleared");
            ADDRESS_NOT_FOUND = getText(locale, "Address-not-found");
            ADDRESS_LIMITER_DISABLED = getText(locale, "Address-limiter-disabled");
            FUNCTION_DISABLED = getText(locale, "Function-disabled");
            RELOAD_SUCCESSFULLY = getText(locale, "Reload-successfully");
            RELOAD_HELP = getText(locale, "Reload-help");
            ADDRESS_LIMITER_HELP = getText(locale, "Address-limiter-help");
            BLACKLIST_DATA_RETRIEVAL = getText(locale, "Blacklist-data-retrieval");
            BLACKLIST_HELP = getText(locale, "Blacklist-help");
            USER_CHECK_SUCCESSFUL = getText(locale, "User-check-successful");
            USER_CHECK_UNSUCCESSFUL = getText(locale, "User-check-unsuccessful");
            CUSTOM_KICK = getText(locale, "Custom-kick");

            // Menu texts come from nested sections of the locale file, so getSection failures here
            // follow the same null-section path described for getSection.
            ConfigurationSection BlacklistMenu = getSection(locale, "Blacklist-menu");
            BLACKLIST_MENU_NAME = getText(BlacklistMenu, "Name");
            BLACKLIST_MENU_NEXT = getText(BlacklistMenu, "Next");
            BLACKLIST_MENU_PREVIOUS = getText(BlacklistMenu, "Previous");

            ConfigurationSection SkullItem = getSection(BlacklistMenu, "SkullItem");
            BLACKLIST_MENU_SKULLITEM_NAME = getText(SkullItem, "Name");
            BLACKLIST_MENU_SKULLITEM_LORE = getTextList(SkullItem, "Lore");

            ConfigurationSection UnBlacklistMenu = getSection(locale, "Un-blacklist-menu");
            UNBLACKLIST_MENU_NAME = getText(UnBlacklistMenu, "Name");
            UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME = getText(UnBlacklistMenu, "Unblacklist");
            UNBLACKLIST_MENU_BACK_ITEM_NAME = getText(UnBlacklistMenu, "Back");

            // customkick.yml is only created if missing and checked to load. No values are read
            // from it here.
            String customkickPath = "/customkick.yml";
            if (!createConf(null, customkickPath, true)) {
                return false;
            }

            FileConfiguration customkick = getConf(customkickPath);
            if (customkick == null) {
                return false;
            }

            // Reaching this point only means no exception occurred; any missing or mistyped key
            // earlier still makes the result false through the flag.
            if (checkValue()) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            // Every exception from the steps above, including the NullPointerException that
            // follows a failed getSection, is handed to checkError.
            return checkError(ex);
        }
    }

    /**
     * If the flag is still true, the exception did not follow a failed lookup, so it is logged
     * through main.errorConsole. If the flag is already false, a lookup failed before the
     * exception, typically a null section, and the plugin is shut down instead. Both paths return
     * false.
     */
    private boolean checkError(Exception ex) {
        if (checkValue()) {
            main.errorConsole(ex);
            return false;
        }

        ShutdownUtils.shutdown();
        return false;
    }
}
