/*
 * Loads .lang resources through a supplied class loader by turning the ResourceLocale's full name
 * into a resource path and reading the stream into a Utf8Property backed holder.
 */
package com.utils.i18n;

import com.utils.Utf8Property;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Провайдер ресурсоощутителей в propertyощутном формате (файлы .lang)
 */
public class Utf8PropertyResourceProvider implements ResourceProvider {

  private static final Logger logger = LoggerFactory.getLogger(Utf8PropertyResourceProvider.class);

  private ClassLoaderProvider clp;
  public Utf8PropertyResourceProvider(ClassLoaderProvider clp) {
    this.clp = clp;
  }

  @Override
  public ResourceHolder getResource(ResourceLocale rl) {
    // Dots become slashes, so base name com.x.Msg with locale ru_RU gives com/x/Msg_ru_RU.lang.
    String resourceName = rl.getFullName().replaceAll("\\.", "\\/") + ".lang";

    InputStream in = clp.getClassLoader().getResourceAsStream(resourceName);
    // A missing file or a read failure yields null, so the pool moves on to its next provider;
    // try-with-resources closes the stream.
    if (in == null) {
      return null;
    }
    try (in) {
      return getResourceHolder(rl.getFullName(), in);
    } catch (IOException ex) {
      logger.error("Unable to load resource", ex);
      return null;
    }
  }

  public static ResourceHolder getResourceHolder(String name, InputStream inStream) throws IOException {
    Utf8Property prop = new Utf8Property(inStream);

    return new MapResourceHolder(name, prop);
  }

}
