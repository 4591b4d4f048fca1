/*
 * Maps every item's label onto a remote path. The first of up to three positional tag prefixes
 * that starts the label is stripped or replaced; if none does, only the last path segment is kept.
 * The module directory looked up by the item's name is then prepended. Rules are tried in order,
 * so a label matching several prefixes takes the earliest one, and a short tag array skips the
 * rules it lacks.
 */
package app.clone.rules;

import java.io.File;

import app.model2.Item;
import app.model2.ItemFilter;
import app.util2.FtpRemotePathUtil;

public class PathRewriter implements ItemFilter {
  @Override
  public boolean matches(Item item) {
    return true;
  }

  @Override
  public String resolveLabel(Item item) {
    final String label = item.getLabel();
    final String[] tag = item.getTags();
    final String name = item.getName();
    final String rewritten;
    if (matchesFirstRule(tag, label)) {
      // 匹配规则一
      rewritten = stripFirstRule(label, tag);
    } else if (matchesSecondRule(tag, label)) {
      // 匹配规则二
      rewritten = rewriteSecondRule(label, tag, name);
    } else if (matchesThirdRule(tag, label)) {
      // 匹配规则三
      rewritten = rewriteThirdRule(label, tag, item.getCode());
    } else {
      // 未匹配到任何规则
      rewritten = lastPathSegment(label);
    }
    String moduleDir = FtpRemotePathUtil.moduleDirMap.get(name);

    return moduleDir + rewritten;
  }

  private static boolean matchesPrefix(String prefix, String label) {
    // A null tag entry never matches, so that rule is skipped.
    return prefix != null && label.startsWith(prefix);
  }

  /**
   * 匹配规则一
   *
   * @param tag 备份路径模板
   * @param label 原始路径
   */
  public final boolean matchesFirstRule(String[] tag, String label) {
    return tag.length > 0 && matchesPrefix(tag[0], label);
  }

  /**
   * 匹配规则二
   *
   * @param tag 备份路径模板
   * @param label 原始路径
   */
  public final boolean matchesSecondRule(String[] tag, String label) {
    return tag.length > 1 && matchesPrefix(tag[1], label);
  }

  /**
   * 匹配规则三
   *
   * @param tag 备份路径模板
   * @param label 原始路径
   */
  public final boolean matchesThirdRule(String[] tag, String label) {
    return tag.length > 2 && matchesPrefix(tag[2], label);
  }

  /**
   * 截取文件名
   *
   * @param label 原始路径
   */
  public final String lastPathSegment(String label) {
    String separator = File.separator;
    // Keeps the separator: /a/b.txt gives /b.txt.
    return label.lastIndexOf(separator) >= 0 ? label.substring(label.lastIndexOf(separator)) : label;
  }

  public final String stripFirstRule(String label, String[] tag) {
    // replaceFirst treats the tag as a regular expression pattern and removes its first match.
    return label.replaceFirst(tag[0], "");
  }

  public final String rewriteSecondRule(String label, String[] tag, String name) {
    if (FtpRemotePathUtil.specialModuleNames.contains(name)) {
      // Modules in the special set get an /SDCardClone marker in place of the prefix, while other
      // modules lose the prefix outright.
      return label.replaceFirst(tag[1], "/SDCardClone");
    }
    return label.replaceFirst(tag[1], "");
  }

  public final String rewriteThirdRule(String label, String[] tag, int code) {
    // Code 524 drops the prefix, and any other code swaps it for #TwinApp; for example, tag /p
    // with label /p/f gives #TwinApp/f.
    if (code == 524) {
      return label.replaceFirst(tag[2], "");
    }
    return label.replaceFirst(tag[2], "#TwinApp");
  }
}
