/*
 * Pairs a UAdid with an INativeStyle; both properties can be reassigned after construction.
 */
package loader.adver

class NativeLoadInfo(uAdid: UAdid, style: INativeStyle) {

    var uAdid : UAdid = uAdid
    var style : INativeStyle = style
}
