/*
 * The game's own code using the terms plug-in's query API: it sets (or removes) the listener
 * that execute answers, and prints what comes back. execute itself is called from the calls file.
 */
package host;

import com.zalvovan.uiview.TermsOfService;

public class TermsHost {

    public static boolean listen() {
        return TermsOfService.setTermsOfServiceListener((action, map) ->
                System.out.println("TermsOfServiceListener.onReceived " + action + " " + map));
    }

    public static boolean unlisten() {
        return TermsOfService.removeTermsOfServiceListener();
    }
}
