package quaretix.struct;

// SVG中のEllipeを表すクラス
// AbstractItemの継承ですべて実現できているのでできることはなし
public class Ellipse extends AbstractItem {

}
