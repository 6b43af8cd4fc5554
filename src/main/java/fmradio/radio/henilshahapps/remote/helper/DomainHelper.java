/*
 * Chooses which of the two API domains (string resources domain_1 and domain_2) to use, and
 * remembers the choice through PreferenceHelper. While the stored value is still the "default"
 * sentinel, getDomain picks one at random. Otherwise it returns the stored domain, or switches to
 * the other one when toggle is true. Random and toggled picks are saved, so the next call starts
 * from them.
 */
package fmradio.radio.henilshahapps.remote.helper;

import android.content.Context;

import fmradio.radio.henilshahapps.R;

import java.util.Random;

public class DomainHelper {

    /**
     * Equals PreferenceHelper.getDefaultDomain's fallback, meaning that no domain has been stored
     * yet.
     */
    public static final String PREFERENCE_DEFAULT_DOMAIN = "default";

    private static String toggleDomain(final Context context, final String thisDomain) {
        String toggleDomain;

        final String domain1 = context.getString(R.string.domain_1);
        final String domain2 = context.getString(R.string.domain_2);

        // For example, a stored domain_2 becomes domain_1 and a stored domain_1 becomes domain_2;
        // any other stored string also falls back to domain_1.
        if (thisDomain.equals(domain2)) {
            toggleDomain = domain1;
        } else if (thisDomain.equals(domain1)) {
            toggleDomain = domain2;
        } else {
            toggleDomain = domain1;
        }

        PreferenceHelper.setDefaultDomain(context, toggleDomain);

        return toggleDomain;
    }

    private static String randomDomain(final Context context) {
        String randomDomain;

        // random is 1 or 2, so either domain can be chosen.
        final int random = new Random().nextInt(2) + 1;
        switch (random) {
            case 1:
                randomDomain = context.getString(R.string.domain_1);
                break;
            case 2:
                randomDomain = context.getString(R.string.domain_2);
                break;
            // Unreachable, since the random value is always 1 or 2.
            default:
                randomDomain = context.getString(R.string.domain_1);
        }

        PreferenceHelper.setDefaultDomain(context, randomDomain);

        return randomDomain;
    }

    public static String getDomain(final Context context, final boolean toggle) {
        final String thisDomain = PreferenceHelper.getDefaultDomain(context);
        // On the first call the toggle flag is ignored: the random pick is stored and returned
        // instead.
        if (thisDomain.equals(PREFERENCE_DEFAULT_DOMAIN)) {
            return randomDomain(context);
        } else {
            return toggle ? toggleDomain(context, thisDomain) : thisDomain;
        }
    }

}
