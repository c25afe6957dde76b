package de.rallerel.novoetv.novoetvapplication;

public class AppVersion {
    public String name;        // Name of version
    public String url;         // URL of the app file
    public boolean beta;       // Beta version of app
    public boolean critical;   // Critical update
    public String md5;         // md5 hash of the app file
    public int size;           // size of the app file

    /**
     * Missing beta or critical tags leave both true, and an empty name makes CheckUpdater drop the
     * entry.
     */
    public AppVersion(){
        name = "";
        url = "";
        beta = true;

        critical = true;
        md5 = "";
        size = 0;
    }
}
