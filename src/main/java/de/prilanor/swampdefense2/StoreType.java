package de.prilanor.swampdefense2;

/**
 * The app store the build is made for; picks the store links and the BlackBerry settings.
 */
public enum StoreType
{
	EMARKET_AMAZON,
	EMARKET_ANDROID,
	EMARKET_APIT,
	EMARKET_YANDEX,
	EMARKET_BLACKBERRY
}
