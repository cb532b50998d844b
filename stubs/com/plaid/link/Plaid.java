/* STAND-IN for the Plaid Link SDK (see OpenPlaidLink): where the app registers its Link event listener. */
package com.plaid.link;

import com.plaid.link.event.LinkEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Plaid {
    static Function1<? super LinkEvent, Unit> linkEventListener = event -> Unit.INSTANCE;

    public static void setLinkEventListener(Function1<? super LinkEvent, Unit> listener) {
        linkEventListener = listener;
    }
}
