/*
 * Fetches an XML list of app versions over HTTP and hands the parsed AppVersion objects to
 * MainActivity. The GET goes through MainActivity's Volley queue. The response listener parses the
 * body with DOM and turns each child of the root element into one AppVersion. It then calls
 * checkUpdateFinished, even when parsing failed and the list is empty. A network error goes to
 * updateError instead, and setContext must be called before execute.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CheckUpdater {

    private MainActivity mContext = null;
    private String TAG = "MOOVI checkUpdater";


    public void execute(String URL) {

        Log.d("MOOVI", "CheckUpdater request " + URL);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("MOOVI", "response " + response);

                        // Stays empty if the XML cannot be parsed, because the catches below fall
                        // through to the callback.
                        ArrayList<AppVersion> appVersions = new ArrayList<>();

                        try {
                            // Try to parse the XML file returned by server and get data into appVersions ArrayList
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource(new StringReader(response));
                            Document doc = db.parse(is);

                            Element element = doc.getDocumentElement();
                            Log.d(TAG, "List of XML content:");
                            // Each child of the root is read as one version entry; whitespace text
                            // nodes between entries have no children, so they yield an AppVersion
                            // with an empty name that is dropped below.
                            NodeList childs = element.getChildNodes();
                            for (int i = 0; i < childs.getLength(); i++) {
                                Node child = childs.item(i);

                                NodeList items = child.getChildNodes();

                                // Starts with the constructor defaults, so an entry without beta
                                // or critical tags counts as both beta and critical, and a missing
                                // size stays 0.
                                AppVersion appVersion = new AppVersion();
                                for (int j = 0; j < items.getLength(); j++) {
                                    Node subChild = items.item(j);
                                    String nodeName = subChild.getNodeName();
                                    // A tag with no text, such as an empty md5 element, has no
                                    // first child, so getNodeValue throws NullPointerException;
                                    // the catch skips just that tag and leaves the field at its
                                    // default.
                                    try {
                                        if (nodeName.equals("name"))
                                            appVersion.name = subChild.getFirstChild().getNodeValue();
                                        // Only the exact text yes sets true; any other value,
                                        // including Yes, gives false.
                                        if (nodeName.equals("beta"))
                                            appVersion.beta = subChild.getFirstChild().getNodeValue().equals("yes");
                                        if (nodeName.equals("critical"))
                                            appVersion.critical = subChild.getFirstChild().getNodeValue().equals("yes");
                                        if (nodeName.equals("url"))
                                            appVersion.url = subChild.getFirstChild().getNodeValue();
                                        if (nodeName.equals("md5"))
                                            appVersion.md5 = subChild.getFirstChild().getNodeValue();
                                        if (nodeName.equals("size"))
                                            appVersion.size = Integer.parseInt(subChild.getFirstChild().getNodeValue());
                                    } catch (NullPointerException ex) {
                                        // Child without content, not usefull for us
                                        ex.printStackTrace();
                                    }
                                }
                                // Entries without a name are discarded, which also filters out the
                                // text nodes between entries.
                                if (!appVersion.name.equals("")) {
                                    appVersions.add(appVersion);
                                }
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Give the data to MainActivity
                        mContext.checkUpdateFinished(appVersions);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection problem
                Log.d("MOOVI", error.toString());
                // Only connection-level failures arrive here; a reachable server with unparsable
                // XML goes through checkUpdateFinished with an empty list instead.
                mContext.updateError();
            }
        });

        // Add the request to the RequestQueue.
        mContext.getVolley().add(stringRequest);
    }

    public void setContext(MainActivity context){
        mContext = context;
    }


}
