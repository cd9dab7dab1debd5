package com.belritra.anyukit.entity;

/**
 * The tab banner resources the server sends for the Library screen.
 */
public class BannerEntity {
}
