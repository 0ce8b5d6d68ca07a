package com.pridevan.lpmandroid.cloud;

import java.util.Date;

/**
 * Profile of the signed-in cloud user, plus the rule for valid public names.
 */
public class User {

    private String email;
    private String name;
    private String publicName;

    private boolean isEnabled;
    private Date createdAt;

    private String profileLink;
    private String picture;
    private String gender;
    private String locale;
    private String idFromProvider;

    /**
     * server response enum for updating own user
     * <p/>
     * can be either Ok, NotAvailable or Error
     */
    public enum NameChangeStatus {
        /**
         * means that request to change name SUCCEEDED
         */
        Ok,

        /**
         * means that request to change name FAILED
         * because the name is not available
         */
        NotAvailable,

        /**
         * means that request to change name FAILED
         * because other error happened
         */
        Error,
    }

    /**
     * Both limits must match the {8,20} quantifier in PublicUserNamePattern; change them together.
     * NameChangeStatus constants are parsed from their lowercase names, so renaming one changes
     * the accepted server string.
     */
    public static final int PUBLIC_USER_NAME_MIN_LENGTH = 8;
    public static final int PUBLIC_USER_NAME_MAX_LENGTH = 20;

    /**
     * Java's \w matches ASCII letters, digits and underscore by default, so with the hyphen this
     * allows exactly A-Za-z0-9-_ from 8 to 20 characters.
     */
    private static final String PublicUserNamePattern = "^[\\w-]{8,20}$";

    /**
     * @return logged in user email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return fullName
     */
    public String getName() {
        return name;
    }

    /**
     * PUBLIC NAME RULES
     * <p/>
     * consists of A-Za-z0-9-_ characters only
     * 8-20 characters in length
     * <p/>
     * <p/>
     * test string to validate public name:
     * <p/>
     * ^[\w-]{8,20}$
     *
     * @return public username
     */
    public String getPublicName() {
        return publicName;
    }

    /**
     * @return user provider profile link
     */
    public String getProfileLink() {
        return profileLink;
    }

    /**
     * @return url to user profile picture provided by an external provider. Please note, in some cases this information may not be available.
     */
    public String getPicture() {
        return picture;
    }

    /**
     * @return user gender configured in provider profile. In some cases this information may not be available.
     */
    public String getGender() {
        return gender;
    }

    /**
     * @return user default locale configured in provider profile.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @return id used by the external provider profile.
     */
    public String getIdFromProvider() {
        return idFromProvider;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @return creation date
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return String.format("CloudUser: name='%s', email='%s', publicName='%s', idFromProvider='%s", name, email, publicName, idFromProvider);
    }

    /**
     * matches() must cover the whole string, e.g. "team-player_1" passes and "short" fails; a null
     * name throws NullPointerException.
     */
    public static boolean isPublicUserNameOk(String publicName) {

        return publicName.matches(PublicUserNamePattern);
    }
}
