/*
 * Builds the data of the match check: the project number and, for each node the client holds, its
 * number and version, in list order.
 */
package cn.uc.gamesdk.update.net.request.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** update.match.check: the client's project number and nodes ({"projectNbr", "nodes": [{"nbr", "ver"}]}). */
public class MatchCheckRequest extends RequestData {
    private String projectNumber;
    private ArrayList<NodeData> nodes;

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public void setNodes(ArrayList<NodeData> nodes) {
        this.nodes = nodes;
    }

    @Override
    public JSONObject buildData() {
        try {
            JSONArray array = new JSONArray();
            // A null list still sends "nodes" as an empty array rather than leaving the key out.
            if (nodes != null) {
                for (NodeData node : nodes) {
                    // A null number or version leaves that key out of the node's object, since
                    // JSONObject.put with a null value removes the key.
                    array.put(new JSONObject().put("nbr", node.getNumber()).put("ver", node.getVersion()));
                }
            }
            // A null project number drops "projectNbr" from the data in the same way.
            return new JSONObject().put("projectNbr", projectNumber).put("nodes", array);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
