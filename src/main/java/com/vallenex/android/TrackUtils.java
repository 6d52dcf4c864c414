/*
 * Builds the ordered language lists for audio and subtitle tracks from three sources, dropping
 * gaps and repeats.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.utils.UIUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The languages a player should prefer, best first: the one the user chose last, the account's,
 * then the device's.
 */
public class TrackUtils {

    public static String[] getPreferredAudioLanguages(SessionDataManager sessionData, String lastSelected) {
        // A null session, as before login, skips the account's language.
        return preferred(lastSelected, sessionData != null ? sessionData.getAudioLanguage() : null);
    }

    public static String[] getPreferredSubtitleLanguages(SessionDataManager sessionData, String lastSelected) {
        return preferred(lastSelected, sessionData != null ? sessionData.getSubtitleLanguage() : null);
    }

    private static String[] preferred(String lastSelected, String account) {
        // LinkedHashSet keeps first-seen order and drops repeats: last "eng", account "eng" and
        // device "deu" give [eng, deu]; null or empty entries are skipped, so the result may be
        // empty.
        Set<String> languages = new LinkedHashSet<>();
        for (String language : new String[]{lastSelected, account, UIUtils.getCurrentLanguageCode()}) {
            if (language != null && !language.isEmpty()) {
                languages.add(language);
            }
        }
        return languages.toArray(new String[0]);
    }
}
