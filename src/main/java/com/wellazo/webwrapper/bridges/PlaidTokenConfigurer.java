/*
 * Builder lambda for linkTokenConfiguration: invoked with a LinkTokenConfiguration.Builder, it
 * sets the token captured at construction and returns Unit. Any other argument type fails the
 * cast.
 */
package com.wellazo.webwrapper.bridges;

import com.plaid.link.configuration.LinkTokenConfiguration;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlaidTokenConfigurer extends Lambda implements Function1 {
    public final String token;

    public PlaidTokenConfigurer(String token) {
        super(1);
        this.token = token;
    }

    @Override
    public final Object invoke(Object o) {
        LinkTokenConfiguration.Builder builder = (LinkTokenConfiguration.Builder) o;
        Intrinsics.checkNotNullParameter(builder, "$this$linkTokenConfiguration");
        builder.setToken(this.token);
        return Unit.INSTANCE;
    }
}
