/*
 * Stand-in for net.synemex.videoeditor.utils.Watermark, part of the in-house video engine whose
 * source is not in the tree. The app only names the type (Filter.setup, ImagesFilter) and always
 * passes null, so it has no members.
 */
package net.synemex.videoeditor.utils;

public class Watermark {
}
