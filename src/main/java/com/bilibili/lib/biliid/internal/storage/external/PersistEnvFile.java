/*
 * Reads and writes PersistEnv through EnvReader and EnvWriter, passing the same three names to
 * both calls; PersistEnvCache calls these from loadEnv and saveEnv.
 */
package com.bilibili.lib.biliid.internal.storage.external;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import app.player.EnvReader;
import app.player.EnvWriter;

public class PersistEnvFile {
    @Nullable
    @WorkerThread
    static PersistEnv readEnv() {
        // Null means no stored env, and PersistEnvCache then keeps its empty default.
        return EnvReader.readEnv("environment", "environment.pub", "environment.priv");
    }

    @WorkerThread
    static void writeEnv(@NonNull PersistEnv env) {
        EnvWriter.writeEnv(env, "environment", "environment.pub", "environment.priv");
    }
}
