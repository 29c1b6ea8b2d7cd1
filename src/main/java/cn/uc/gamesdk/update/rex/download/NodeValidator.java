package cn.uc.gamesdk.update.rex.download;

import cn.uc.gamesdk.update.model.entity.RexNode;
import cn.uc.gamesdk.update.util.crypto.EncryptionUtil;

import java.util.ArrayList;
import java.util.HashSet;

class NodeValidator {
    /** The nodes that this client needs in every project. */
    private static final String[] REQUIRED_NODES = { "widget" };

    /** A hex digest of the node's number, version and file. */
    static String createDigest(RexNode node) {
        return EncryptionUtil.encode(EncryptionUtil.TYPE_MD5,
                node.getNumber() + "|" + node.getVersion() + "|" + node.getFile());
    }

    /** True when the nodes hold every node that this client needs. */
    static boolean meetsApiRequirement(ArrayList<RexNode> nodes) {
        HashSet<String> numbers = new HashSet<String>();
        for (RexNode node : nodes) {
            numbers.add(node.getNumber());
        }
        for (String required : REQUIRED_NODES) {
            if (!numbers.contains(required)) {
                return false;
            }
        }
        return true;
    }
}
