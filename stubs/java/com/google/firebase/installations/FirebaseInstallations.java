// Stand-in for Firebase Installations (com.google.firebase:firebase-installations): the
// installation id is a random UUID made once and kept in the app's files.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

public class FirebaseInstallations {

    private final File idFile;

    private FirebaseInstallations(File idFile) {
        this.idFile = idFile;
    }

    /**
     * Needs the default FirebaseApp (FirebaseApp.initializeApp, also done by
     * FirebaseAnalytics.getInstance).
     */
    public static FirebaseInstallations getInstance() {
        return new FirebaseInstallations(new File(
                FirebaseApp.getInstance().getApplicationContext().getFilesDir(), ".installationId"));
    }

    public Task<String> getId() {
        // The file is read or written on the caller's thread and the task is already complete when
        // returned, whereas the real SDK completes it in the background.
        synchronized (FirebaseInstallations.class) {
            try {
                if (idFile.exists()) {
                    try (BufferedReader in = new BufferedReader(new FileReader(idFile))) {
                        return Tasks.forResult(in.readLine());
                    }
                }
                String id = UUID.randomUUID().toString();
                try (Writer out = new FileWriter(idFile)) {
                    out.write(id);
                }
                return Tasks.forResult(id);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }
}
