package com.utils.i18n;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.annotation.concurrent.GuardedBy;

/**
 * Пул ресурсов
 *
 */
public final class ResourcePool {
  /**
   * Глобальный пул ресурсов
   */
  private static final ResourcePool GLOBAL_INSTANCE = createDefaultInstance();
  /**
   * Локальный загрузчик ресурсов
   */
  private ClassLoader resourceLoader = ClassLoader.getSystemClassLoader();

  /**
   * Провайдер ресурс-лоадера
   */
  private final ClassLoaderProvider resourceLoaderProvider = () -> resourceLoader;
  /**
   * Мапа полноименнованных ресурсоощутителей
   */
  @GuardedBy("this")
  private final Map<ResourceLocale, ResourceHolder> holders = Maps.newHashMap();
  /**
   * Провайдеры локаляции
   */
  private final Vector<ResourceProvider> resprovs = new Vector<>();

  /**
   * Создание пула ресурсов для простейшего использования. Применяет дефолтные провайдеры (UTF8 PROPERTY)
   *
   * @return пул ресурсов
   */
  private static ResourcePool createDefaultInstance() {
    ResourcePool pool = new ResourcePool();
    // The default provider asks resourceLoaderProvider for the loader on every lookup, so
    // setResourceLoader affects later loads but not holders already cached.
    pool.registerResourceProvider(new Utf8PropertyResourceProvider(pool.resourceLoaderProvider));
    return pool;
  }

  /**
   * Получение глобального пула
   *
   * @return глобальный пул ресурсов
   */
  public static ResourcePool getInstance() {
    return GLOBAL_INSTANCE;
  }

  /**
   * Получение загрузчика ресурсов
   *
   * @return загрузчик ресурсов
   */
  public ClassLoader getResourceLoader() {
    return resourceLoader;
  }

  /**
   * Установка загрузчика ресурсов
   *
   * @param resourceLoader загрузчик ресурсов
   */
  public void setResourceLoader(ClassLoader resourceLoader) {
    this.resourceLoader = resourceLoader;
  }

  /**
   * Добавление провайдера локализации ресурсов
   *
   * @param resprov провайдер локализации
   */
  public void registerResourceProvider(ResourceProvider resprov) {
    // Lookups iterate resprovs under the pool lock, so adding takes it too.
    synchronized (this) {
      resprovs.add(resprov);
    }
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @return ресурсоощутитель
   */
  public static ResourceHolder getResource(String baseName) {
    return getInstance().getResourceImpl(baseName);
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @return ресурсоощутитель
   */
  public ResourceHolder getResourceImpl(String baseName) {
    // The default locale is read at call time, not when the pool is created.
    return getResource(resprovs, baseName, Locale.getDefault());
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @param locale локаль
   * @return ресурсоощутитель
   */
  public ResourceHolder getResource(String baseName, Locale locale) {
    return getResource(resprovs, baseName, locale);
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @param locale локаль
   * @return ресурсоощутитель
   */
  public static ResourceHolder getResourceWithLocale(String baseName, Locale locale) {
    return getInstance().getResourceImpl(baseName, locale);
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @param locale локаль
   * @return ресурсоощутитель
   */
  public ResourceHolder getResourceImpl(String baseName, Locale locale) {
    return getResource(resprovs, baseName, locale);
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @param c класс, с которого будет считываться неразрешённый ресурсоощутитель
   * @return ресурсоощутитель
   */
  public ResourceHolder getResource(String baseName, Class<?> c) {
    List<ResourceProvider> localResprovs = Lists.newArrayList();
    // The class's own loader is tried before the registered providers.
    localResprovs.add(new Utf8PropertyResourceProvider(c::getClassLoader));
    localResprovs.addAll(resprovs);
    return getResource(localResprovs, baseName, Locale.getDefault());
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param c класс, ресурсоощутитель которого будет получен
   * @return ресурсоощутитель
   */
  public ResourceHolder getResource(Class<?> c) {
    // Locks the pool because setParent changes holders that the cache shares with every caller;
    // the nested getResource calls take the same lock again.
    synchronized (this) {
      // Only the class's own loader is searched here, never the registered providers.
      ResourceHolder ret = getResource(c.getName(), c.getClassLoader());
      if (ret == null) {
        throw new IllegalArgumentException();
      }
      // Walks the superclasses up to, but not including, Object. Each one with at least one key is
      // attached at the end of ret's parent chain, so subclass entries come before superclass
      // entries.
      for (c = c.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
        ResourceHolder ret2 = getResource(c.getName(), c.getClassLoader());
        if (ret2.iterator().hasNext()) {    // Проверка, что есть хоть какие-нибудь ключи
          ResourceHolder lastParent = ret;
          // If ret2 is already in the chain from an earlier call, the chain is returned unchanged
          // and the remaining superclasses are not walked.
          while (lastParent.getParent() != null) {
            lastParent = lastParent.getParent();
            if (lastParent == ret2) {
              return ret;
            }
          }
          lastParent.setParent(ret2);
        }
      }
      return ret;
    }
  }

  /**
   * Получение ресурсоощутителя
   *
   * @param baseName название-основа ресурсоощутителя
   * @param cl загрузчик классов, с которого будет считываться неразрешённый ресурсоощутитель
   * @return ресурсоощутитель
   */
  public ResourceHolder getResource(String baseName, ClassLoader cl) {
    // A null loader gives an empty provider list, so the result is the uncached empty holder.
    Vector<ResourceProvider> rp = new Vector<>();
    if (cl != null) {
      rp.add(new Utf8PropertyResourceProvider(() -> cl));
    }
    return getResource(rp, baseName, Locale.getDefault());
  }

  /**
   * Получение ресурсоощутителя точно в заданной локали
   * @param resp провайдеры локали
   * @param baseName название-основа
   * @param locale локаль
   * @return ресурсоощутитель
   */
  @GuardedBy("this")
  private ResourceHolder getResourceInLocale(List<ResourceProvider> resp, String baseName, Locale locale) {
    // Exact match only; fallback to broader locales is done by the caller.
    ResourceLocale rl = new ResourceLocale(baseName, locale);

    // The cache key is base name plus locale, not the provider list, so whichever list loads a key
    // first decides what all later callers get. Misses are not cached and are searched again on
    // every call.
    ResourceHolder rh = holders.get(rl);
    if (rh != null) {
      return rh;
    }

    ResourceHolder holder = null;
    // The first provider in list order that returns a holder wins.
    for (ResourceProvider rp : resp) {
      holder = rp.getResource(rl);
      if (holder != null) {
        holders.put(rl, holder);
        break;
      }
    }
    return holder;
  }

  /**
   * Получение ресурсоощутителя с цепочкой родителей: полная локаль -> язык -> корневая локаль
   *
   * @param resp провайдеры локали
   * @param baseName название-основа
   * @param locale локаль
   * @return ресурсоощутитель, пустой если ничего не найдено
   */
  public ResourceHolder getResource(List<ResourceProvider> resp, String baseName, Locale locale) {
    synchronized (this) {
      ResourceHolder result;

      // Builds the chain full locale -> language -> root. For en_US the holders are en_US, whose
      // parent is en, whose parent is root.
      ResourceHolder rh_root = getResourceInLocale(resp, baseName, new Locale("", ""));
      result = rh_root;

      {
        ResourceHolder rh_spec1 = getResourceInLocale(resp, baseName, new Locale(locale.getLanguage(), ""));

        // The identity check matters: when the locale has no language, this lookup hits the root's
        // cache key and returns the same holder, which must not become its own parent.
        if (rh_spec1 != null && rh_spec1 != rh_root) {
          rh_spec1.setParent(rh_root);
          result = rh_spec1;
        }

        ResourceHolder rh_spec2 = getResourceInLocale(resp, baseName, locale);

        // For a locale with no country, the full lookup returns the language holder itself, and
        // this check skips it in the same way.
        if (rh_spec2 != null && rh_spec2 != rh_spec1) {
          // If there is no language-level holder, the full-locale holder links straight to the
          // root.
          rh_spec2.setParent(rh_spec1 != null ? rh_spec1 : rh_root);
          result = rh_spec2;
        }
      }
      // Never returns null; the empty fallback is not cached.
      if (result == null) {
        result = new MapResourceHolder("empty", new HashMap<>());
      }

      return result;
    }
  }

  /**
   * Replaces any cached holder for this key. Holders that were already linked to the old one as a
   * parent keep it.
   */
  public void addResourceHolder(ResourceLocale rl, ResourceHolder holder) {
    synchronized (this) {
      holders.put(rl, holder);
    }
  }
}
