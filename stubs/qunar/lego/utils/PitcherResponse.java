// Stand-in for the maker's lego utils library (not served by any registry): the outcome of a Pitcher request.
package qunar.lego.utils;

public class PitcherResponse {
    public Exception e;
    public int respcode;
    public byte[] content;
}
