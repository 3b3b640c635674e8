package lorvetec.com.lorvetec.Helpers;

import android.util.Patterns;

/**
 * Checks what a user types into the account and member forms.
 */
public class Validator {

    public boolean isNameValid(String name) {
        // A name made only of whitespace is refused.
        return name != null && !name.trim().isEmpty();
    }

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least 6 characters, typed the same twice. */
    public boolean isPasswordValid(String password, String retype) {
        // length > 5 means six or more characters. A null retype fails the equals check.
        return password != null && password.length() > 5 && password.equals(retype);
    }
}
