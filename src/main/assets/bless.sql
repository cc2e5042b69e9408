INSERT INTO bless (book,chapter,verse,sent) VALUES (10,1,'1',0);
INSERT INTO bless (book,chapter,verse,sent) VALUES (190,2,'3',0);
INSERT INTO bless (book,chapter,verse,sent) VALUES (400,1,'5',0);
INSERT INTO bless (book,chapter,verse,sent) VALUES (430,3,'2',0);
INSERT INTO bless (book,chapter,verse,sent) VALUES (660,3,'4',0);