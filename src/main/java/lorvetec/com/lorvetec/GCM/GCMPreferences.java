/*
 * Defines two public string constants for other classes to reference by name.
 */
package lorvetec.com.lorvetec.GCM;

public class GCMPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
