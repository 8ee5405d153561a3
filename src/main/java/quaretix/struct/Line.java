package quaretix.struct;

// SVG中のLineを表すクラス
// AbstractItemの継承ですべて実現できているのでできることはなし
public class Line extends AbstractItem {

}
