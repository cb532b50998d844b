/* STAND-IN for the Plaid Link SDK (see OpenPlaidLink): the configuration builder function. */
package com.plaid.link;

import com.plaid.link.configuration.LinkTokenConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlaidKotlinFunctionsKt {
    public static LinkTokenConfiguration linkTokenConfiguration(Function1<? super LinkTokenConfiguration.Builder, Unit> block) {
        LinkTokenConfiguration.Builder builder = new LinkTokenConfiguration.Builder();
        block.invoke(builder);
        return new LinkTokenConfiguration(builder.token);
    }
}
