package hu.lorrevan.common.config;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.xml.XMLConstants;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {    

    /**
     *
     * @param inputStream XML input to evaluate the expression on
     * @param xpath XPath expression that should return a single attribute
     * @return Optional.empty if no node was returned by the xpath expression,
     *         Optional.of(value) if the node is present, and its value is
     *         returned
     * @throws javax.xml.xpath.XPathException
     * @throws IllegalArgumentException if more than one node is returned by the xpath
     *                          expression
     * @throws NullPointerException if inputStream is null
     * @throws IllegalArgumentException if the node is not an attribute
     *
     */    
    public static Optional<String> getAttributeValue(@Nonnull InputStream inputStream, @Nonnull String xpath) throws XPathException {
        NodeList nodes = getNodes(inputStream, xpath);    
        Optional<Attr> attribute = getSingleAttribute(nodes);
        return attribute.map(Attr::getValue);
    }
    
    private static NodeList getNodes(@Nonnull InputStream inputStream, String expression) throws XPathException {
        Preconditions.checkNotNull(inputStream, "inputStream cannot be null");
        XPathFactory factory = XPathFactory.newInstance();
        // Secure processing is switched on before any XPath object is created, so it applies to
        // the evaluation below.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        XPath xpath = factory.newXPath();
        InputSource inputSource = new InputSource(inputStream);
        // The expression is evaluated directly against the raw stream, so the stream can be
        // consumed only once per call.
        return (NodeList) xpath.evaluate(expression, inputSource, XPathConstants.NODESET);
    }
    
    private static Optional<Attr> getSingleAttribute(NodeList nodes) {
        // An empty match is a normal outcome and yields Optional.empty rather than an error.
        if (nodes.getLength() == 0) {
            return Optional.empty();
        }
        // More than one match is a caller error. The expression must select exactly one attribute,
        // e.g. "/root/@id".
        Preconditions.checkArgument(nodes.getLength() == 1, "not a single node: %s", nodes.getLength());
        Node node = nodes.item(0);
        // A matching element node is rejected here even when it has text content; only attribute
        // nodes pass.
        Preconditions.checkArgument(node.getNodeType() == Node.ATTRIBUTE_NODE, "not an attribute type: %s", node.getNodeType());
        Attr attribute = (Attr) node;
        return Optional.of(attribute);
    }    
    
}
