package app.service;

/** Marker interface shared by the app's services. */
public interface AppService {
}
