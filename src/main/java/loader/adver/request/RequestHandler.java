/*
 * A single callback through which a Request is submitted for execution.
 */
package loader.adver.request;

public interface RequestHandler {
    void handle(Request request);
}
