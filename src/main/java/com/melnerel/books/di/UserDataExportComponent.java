/*
 * Child component that injects only the export presenter, adding the exporter module's binding to
 * the parent's.
 */
package com.melnerel.books.di;

import com.melnerel.books.mvp.presenters.ExportUserDataPresenter;

import dagger.Subcomponent;

@Subcomponent(modules = UserDataExporterModule.class)
public interface UserDataExportComponent {
    void inject(ExportUserDataPresenter exportUserDataPresenter);
}
