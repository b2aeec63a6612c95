package com.utils.i18n;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Полное имя ресурса - базовое имя + locale
 *
 */
public class ResourceLocale {

  private final String baseName;
  private final Locale locale;

  /**
   * Создание по базовому имени и локали
   *
   * @param baseName базовое имя
   * @param locale локаль
   */
  public ResourceLocale(String baseName, Locale locale) {
    this.baseName = baseName;
    this.locale = locale;
  }

  /**
   * Создание по базовому имени и части локали
   *
   * @param baseName базовое имя
   * @param localePart часть локали, типа _ru_RU
   */
  public ResourceLocale(String baseName, String localePart) {
    this.baseName = baseName;
    // StringUtils.split drops empty tokens, so "_ru_RU" gives ["ru", "RU"], and an empty part
    // gives no tokens and therefore the root locale.
    String[] split = StringUtils.split(localePart, '_');
    locale = parseLocale(split, 0);
  }

  /**
   * Создание по полному имени
   *
   * @param fullName полное имя
   */
  public ResourceLocale(String fullName) {
    // Everything before the first underscore is the base name, so the base name itself cannot
    // contain one: "messages_ru_RU" gives base "messages" and locale ru_RU. An empty name has no
    // tokens and is rejected.
    String[] split = StringUtils.split(fullName, "_");
    if (split.length < 1) {
      throw new IllegalArgumentException();
    }
    baseName = split[0];
    locale = parseLocale(split, 1);
  }

  /**
   * Парсинг локали по полной разбитой часте
   *
   * @param parts разбитая часть
   * @param fromIndex индекс, с которого считать. До него ожидаются _... произвольной длины
   * @return локаль
   */
  private static Locale parseLocale(String[] parts, int fromIndex) {
    // At most three parts after fromIndex (language, country, variant) are accepted; more throws.
    switch (parts.length - fromIndex) {
      case 0:
        return new Locale("");
      case 1:
        return new Locale(parts[fromIndex]);
      case 2:
        return new Locale(parts[fromIndex], parts[fromIndex + 1]);
      case 3:
        return new Locale(parts[fromIndex], parts[fromIndex + 1], parts[fromIndex + 2]);
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Получение части, соответствующей локали
   *
   * @return часть локали
   */
  public String getLocalePart() {
    // Country is written only with a language, and variant only with a country, so a locale
    // without a language always yields "". Example: new Locale("ru", "RU") gives "_ru_RU".
    if (!locale.getLanguage().isEmpty()) {
      if (!locale.getCountry().isEmpty()) {
        if (!locale.getVariant().isEmpty()) {
          return '_' + locale.getLanguage() + '_' + locale.getCountry() + '_' + locale.getVariant();
        } else {
          return '_' + locale.getLanguage() + '_' + locale.getCountry();
        }
      } else {
        return '_' + locale.getLanguage();
      }
    } else {
      return "";
    }
  }

  /**
   * Получение полного имени ресурса
   *
   * @return полное имя ресурса
   */
  public String getFullName() {
    return baseName + getLocalePart();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourceLocale)) {
      return false;
    }
    ResourceLocale rl = (ResourceLocale) o;
    return baseName.equals(rl.baseName) && locale.equals(rl.locale);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal keys hash alike in the pool's cache.
    return locale.hashCode() + baseName.hashCode();
  }

  /**
   * Получение локали
   *
   * @return локаль
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Получение базового имени
   *
   * @return базовое имя
   */
  public String getBaseName() {
    return baseName;
  }

}
