/*
 * Holds an audio track's id and name and formats them as a small JSON object.
 */
package de.rallerel.novoetv.novoetvapplication;

public class AudioLanguage {
    public String id;
    public String name;

    public String toJson(){
        String json = "{\"index\":\"" + id + "\",\"language\":\"" + name + "\"}";
        return json;
    }
}
