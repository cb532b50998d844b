package com.wellazo.webwrapper.storage;

import android.content.Context;

import androidx.room.Room;

import kotlin.jvm.functions.Function1;

public final class DatabaseFactory implements Function1<Context, AppDatabase> {

    public static final DatabaseFactory INSTANCE = new DatabaseFactory();

    @Override
    public final AppDatabase invoke(Context context) {
        // The application context keeps the database from holding on to an Activity. The file is
        // named sa_zenvatro.
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sa_zenvatro").build();
    }
}
