package cn.com.ad4.quad.base;

/**
 * The loader factory under the short name the app imports; it adds nothing.
 */
public class a extends AdLoaderFactory {
}
