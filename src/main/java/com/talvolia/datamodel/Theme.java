/*
 * Holds branding and contact settings for one app: colours, logo and favicon paths, URLs for the
 * web app, landing page, downloads and policies, identifiers, and contact details. Every field is
 * a String with a plain getter and setter, and nothing is parsed, checked or defaulted, so callers
 * get each value in whatever format it was stored, or null if it was never set.
 */
package com.talvolia.datamodel;

public class Theme {
    /**
     * The colour fields hold text, not parsed colour values, so turning them into a usable colour
     * is up to the caller.
     */
    private String accent1Color;
    private String accent2Color;
    private String accent3Color;
    private String address;
    /**
     * Kept and returned as a plain string like the other fields, with no special handling.
     */
    private String apiKey;
    private String appId;
    private String appName;
    private String colorDark;
    private String colorEmailBackground;
    private String colorLight;
    private String country;
    /**
     * Download links are kept separately for each mobile platform.
     */
    private String downloadURLAndroid;
    private String downloadURLIOS;
    private String emailDomain;
    /**
     * The path fields are kept apart from the matching URL fields (logoPath and logoURL), and
     * nothing here derives one from the other.
     */
    private String faviconPath;
    private String homepageURL;
    private String landingColor;
    private String landingLogoURL;
    private String landingURL;
    private String logoPath;
    private String logoURL;
    private String name;
    private String phone;
    private String primaryColor;
    private String privacyPolicyURL;
    private String secondaryColor;
    private String supportEmail;
    private String termsOfServiceURL;
    /**
     * url, homepageURL, landingURL and webappURL are four separate values with no link between
     * them in this class.
     */
    private String url;
    private String webappURL;

    /**
     * Getters return the stored reference unchanged, which is null for a field that was never set.
     */
    public String getAccent1Color() {
        return accent1Color;
    }

    public String getAccent2Color() {
        return accent2Color;
    }

    public String getAccent3Color() {
        return accent3Color;
    }

    public String getAddress() {
        return address;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getColorDark() {
        return colorDark;
    }

    public String getColorEmailBackground() {
        return colorEmailBackground;
    }

    public String getColorLight() {
        return colorLight;
    }

    public String getCountry() {
        return country;
    }

    public String getDownloadURLAndroid() {
        return downloadURLAndroid;
    }

    public String getDownloadURLIOS() {
        return downloadURLIOS;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public String getFaviconPath() {
        return faviconPath;
    }

    public String getHomepageURL() {
        return homepageURL;
    }

    public String getLandingColor() {
        return landingColor;
    }

    public String getLandingLogoURL() {
        return landingLogoURL;
    }

    public String getLandingURL() {
        return landingURL;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getTermsOfServiceURL() {
        return termsOfServiceURL;
    }

    public String getUrl() {
        return url;
    }

    public String getWebappURL() {
        return webappURL;
    }

    /**
     * Setters accept any string, including null or empty, and do no trimming or format checks.
     */
    public void setAccent1Color(String accent1Color) {
        this.accent1Color = accent1Color;
    }

    public void setAccent2Color(String accent2Color) {
        this.accent2Color = accent2Color;
    }

    public void setAccent3Color(String accent3Color) {
        this.accent3Color = accent3Color;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setColorDark(String colorDark) {
        this.colorDark = colorDark;
    }

    public void setColorEmailBackground(String colorEmailBackground) {
        this.colorEmailBackground = colorEmailBackground;
    }

    public void setColorLight(String colorLight) {
        this.colorLight = colorLight;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDownloadURLAndroid(String downloadURLAndroid) {
        this.downloadURLAndroid = downloadURLAndroid;
    }

    public void setDownloadURLIOS(String downloadURLIOS) {
        this.downloadURLIOS = downloadURLIOS;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    public void setFaviconPath(String faviconPath) {
        this.faviconPath = faviconPath;
    }

    public void setHomepageURL(String homepageURL) {
        this.homepageURL = homepageURL;
    }

    public void setLandingColor(String landingColor) {
        this.landingColor = landingColor;
    }

    public void setLandingLogoURL(String landingLogoURL) {
        this.landingLogoURL = landingLogoURL;
    }

    public void setLandingURL(String landingURL) {
        this.landingURL = landingURL;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setTermsOfServiceURL(String termsOfServiceURL) {
        this.termsOfServiceURL = termsOfServiceURL;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebappURL(String webappURL) {
        this.webappURL = webappURL;
    }
}
