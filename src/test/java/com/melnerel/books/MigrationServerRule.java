package com.melnerel.books;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import migrationstub.MigrationParamsServer;

/**
 * The app-migration params stand-in for one test: points books.migration.server at it, and after the
 * test stops it and gives the property back the value it had before.
 */
public class MigrationServerRule extends ExternalResource {
    /**
     * Read when the rule object is built, before the test runs and before serve changes the
     * property, so after() can put the earlier value back.
     */
    private static final String PROPERTY = "books.migration.server";

    private final String saved = System.getProperty(PROPERTY);

    /** Serves json as the migration params and points the app at it. */
    public void serve(String json) throws IOException {
        // The property holds whatever start returns; the app under test reads it by this name.
        System.setProperty(PROPERTY, MigrationParamsServer.start(json));
    }

    @Override
    protected void after() {
        // The server is stopped first, then the property is restored.
        MigrationParamsServer.stop();
        // System.setProperty throws on a null value, so a property that was unset before has to be
        // cleared instead.
        if (saved == null) {
            System.clearProperty(PROPERTY);
        } else {
            System.setProperty(PROPERTY, saved);
        }
    }
}
