package quaretix.struct;

// SVG中のRectを表すクラス
// AbstractItemの継承ですべて実現できているのでできることはなし
public class Rect extends AbstractItem {

}
